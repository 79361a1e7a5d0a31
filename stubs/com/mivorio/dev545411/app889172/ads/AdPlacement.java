/*
 * Stand-in for the ad service's placements: where on a screen a banner goes. Only the one
 * placement the app names is here.
 */
package com.mivorio.dev545411.app889172.ads;

public enum AdPlacement {
  CONTENT
}
