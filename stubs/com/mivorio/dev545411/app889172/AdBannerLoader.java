/*
 * Stand-in for the ad service's banner loader: it takes the screen's banner container and shows
 * no ad in it. The real service is not part of this build.
 */
package com.mivorio.dev545411.app889172;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev545411.app889172.ads.AdPlacement;

public final class AdBannerLoader {
  private AdBannerLoader() { }

  public static void loadBanner(Activity activity, LinearLayout container) {
    load(activity, container, AdPlacement.CONTENT);
  }

  /**
   * With no ad to show, the container is emptied and takes no room.
   */
  public static void load(Activity activity, LinearLayout container, AdPlacement placement) {
    if (container != null) {
      container.removeAllViews();
      container.setVisibility(View.GONE);
    }
  }
}
