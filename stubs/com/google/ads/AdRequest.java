// Stand-in for the ad SDK's request; the ad service itself is not rebuilt.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
    }
}
