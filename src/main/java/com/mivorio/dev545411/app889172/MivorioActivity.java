/*
 * Runs the shared setup of the app's screens in a fixed order. onCreate applies an optional detail
 * style to the theme and calls super.onCreate. It then has the subclass set its content view,
 * installs the toolbar with an Up arrow when a parent screen can be found, and posts a one-shot
 * delayed callback. The abstract methods used by onCreate are called during it, so their answers
 * must not depend on anything a subclass sets up after calling super.onCreate. parentClass links
 * the Up arrow to the options handler, and onDestroy cancels the posted runnable.
 */
package com.mivorio.dev545411.app889172;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of the app's screens: content view, toolbar, detail style, Up to the parent screen and the
 * delayed ad load.
 */
public abstract class MivorioActivity extends AppCompatActivity {
  /**
   * Time after onCreate at which onDelayedAdLoad runs.
   */
  private static final long AD_LOAD_DELAY_MS = 1000;

  /**
   * Built while the activity is constructed on the main thread, so the delayed callback runs on
   * the main thread too.
   */
  private final Handler adHandler = new Handler();
  private final Runnable delayedAdLoad = new Runnable() {
    @Override
    public void run() {
      onDelayedAdLoad();
    }
  };
  /**
   * Set only when the toolbar is in use; it stays null otherwise, which leaves the Up handling in
   * onOptionsItemSelected inactive.
   */
  private Class<?> parentClass;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The detail style goes over the theme before any view is made from it.
    if (isDetailActivity()) {
      getTheme().applyStyle(getDetailOverridesResId(), true);
    }
    super.onCreate(savedInstanceState);
    // Calls the subclass hook, not the framework overload; it must put a layout in place, because
    // the toolbar lookup below searches it.
    setContentView();

    Toolbar toolbar = findViewById(R.id.toolbar);
    // A layout without R.id.toolbar, or a screen that turns the toolbar off, gets no action bar,
    // no Up arrow and no parent class.
    if (toolbar != null && isToolbarEnabled()) {
      setSupportActionBar(toolbar);
      parentClass = isParentReachable() ? findParentClass() : null;
      if (parentClass != null) {
        // getSupportActionBar() cannot be null here, because setSupportActionBar has just
        // installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      }
    }
    // Posted once per onCreate; a recreated activity posts its own, and onDestroy removes any that
    // is still pending.
    adHandler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MS);
  }

  /**
   * The first class of getParentClassNamesArray() other than this screen's own.
   */
  private Class<?> findParentClass() {
    for (String name : getParentClassNamesArray()) {
      // Skipping this screen's own name keeps Up from reopening the same screen; with two names,
      // the first name's screen gets the second as parent and the second's gets the first.
      if (!name.equals(getClass().getName())) {
        try {
          return Class.forName(name);
        } catch (ClassNotFoundException e) {
          // Not part of this build; the next name is tried.
        }
      }
    }
    return null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the home item is handled here, and only when a parent was found; every other item goes
    // to the default handling.
    if (item.getItemId() == android.R.id.home && parentClass != null) {
      Intent upIntent = new Intent(this, parentClass);
      // CLEAR_TOP brings back an existing parent instance in the task and closes the screens above
      // it, rather than stacking a new copy.
      upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(upIntent);
      // Finishing as well makes this screen leave even when it was not above the parent in the
      // task.
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    // Removing the runnable keeps onDelayedAdLoad from running on a destroyed screen that closed
    // within the delay.
    adHandler.removeCallbacks(delayedAdLoad);
    super.onDestroy();
  }

  protected void setToolbarTitle(int titleResId) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(titleResId);
    } else {
      // Falls back to the window title when no toolbar was installed as the action bar.
      setTitle(titleResId);
    }
  }

  /**
   * The style that detail screens apply over the theme.
   */
  protected int getDetailOverridesResId() {
    // Read only when isDetailActivity() is true; subclasses may return another style.
    return R.style.DetailOverrides_UnpinnedNoImage;
  }

  /**
   * Runs once, a while after onCreate, for ads that need not hold up the screen.
   */
  public void onDelayedAdLoad() {
  }

  protected abstract void setContentView();

  protected abstract boolean isToolbarEnabled();

  protected abstract boolean isDetailActivity();

  protected abstract boolean isParentReachable();

  public abstract String[] getParentClassNamesArray();

  protected abstract String getActivityTitleForAnalytics();

  protected abstract String getActivityTypeForAnalytics();

  protected abstract boolean getHandleCustomWindowColor();

  /**
   * Tells which style family the app's theme belongs to.
   */
  public static class StyleResolver {
    public static int resolveThemeId(Context context) {
      // The theme set on the manifest's application element, or 0 when none is set.
      return context.getApplicationInfo().theme;
    }

    /**
     * True when the app's theme is named for the given style, e.g. "material" for
     * AppTheme.Material.
     */
    public boolean usesStyle(Context context, String style) {
      int themeId = resolveThemeId(context);
      // The zero check comes first because getResourceEntryName throws for an id it cannot find.
      // The entry name is lowercased with Locale.US, so style matches only when it is given in
      // lowercase.
      return themeId != 0 && context.getResources().getResourceEntryName(themeId)
          .toLowerCase(Locale.US).contains(style);
    }
  }
}
