// Stand-in for the ad SDK's Ad type; the ad service itself is not rebuilt.
package com.google.ads;

public interface Ad {
}
