package com.mivorio.dev545411.app889172;

/**
 * Attribute sets of the app's custom views.
 */
public final class StyleResources {
  private StyleResources() { }

  public static final class Styleable {
    private Styleable() { }

    /**
     * Indices: 0 = drivenBy, 1 = heightRatio, 2 = ratioSource, 3 = widthRatio.
     */
    public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
  }
}
