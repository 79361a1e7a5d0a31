/*
 * Measures an ImageView so its box follows the drawable's aspect ratio, optionally capped by a
 * fraction of an ancestor view's size. The constructor reads the drivenBy flags, the ratio source
 * id and the width and height ratios from XML attributes once. onMeasure takes the content size
 * from the measure specs minus padding, may shrink it against the matching ancestor, and then
 * passes EXACTLY specs to ImageView.onMeasure for the driven axis or axes. Without a drawable, or
 * with neither flag set, ImageView's own measurement is used.
 */
package com.mivorio.dev545411.app889172;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An image view which can maintain aspect ratio of image or bounds based on
 * size of another layout element.
 */
public class AspectRatioImageView extends ImageView {

  private final boolean widthDriven;
  private final boolean heightDriven;
  private final int ratioSourceId;
  private final double widthRatio;
  private final double heightRatio;

  public AspectRatioImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AspectRatioImageView(Context context, AttributeSet attrs, int style) {
    super(context, attrs, style);

    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.AspectRatioImageView, style, 0);
    // drivenBy is read as bit flags: 1 sets width-driven, 2 sets height-driven and 3 sets both;
    // the default 0 sets neither.
    this.widthDriven = (a.getInt(R.styleable.AspectRatioImageView_drivenBy, 0) & 1) == 1;
    this.heightDriven = (a.getInt(R.styleable.AspectRatioImageView_drivenBy, 0) & 2) == 2;
    // -1 means no ratio source; both ratios default to 1, and when both stay 1 onMeasure skips the
    // ancestor lookup.
    this.ratioSourceId = a.getResourceId(R.styleable.AspectRatioImageView_ratioSource, -1);
    this.widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1);
    this.heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1);
    a.recycle();
  }

  @Override
  protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    final int drivingWidth = MeasureSpec.getSize(widthMeasureSpec);
    final int drivingHeight = MeasureSpec.getSize(heightMeasureSpec);
    // Factor in padding.
    final int paddingWidth = getPaddingLeft() + getPaddingRight();
    final int paddingHeight = getPaddingTop() + getPaddingBottom();

    // Prettify the code a little by using double instead of int.
    double width = (double) drivingWidth - paddingWidth;
    // Content size available inside the padding, e.g. a 300px spec with 10px padding on each side
    // gives 280.
    double height = (double) drivingHeight - paddingHeight;

    // If a ratio source is identified, use its height or width, as needed, to
    // recalculate the width and height.
    if (ratioSourceId != -1 && (widthRatio != 1 || heightRatio != 1)) {
      // Searches only ancestors, starting at the direct parent; if no ancestor has the id, width
      // and height stay as computed above.
      View ratioLayout = getParent() instanceof View ? (View) getParent() : null;
      while (ratioLayout != null) {
        if (ratioLayout.getId() == ratioSourceId) {
          final ViewGroup.LayoutParams params = ratioLayout.getLayoutParams();
          if (params != null) {
            // A positive params width is an explicit pixel size; MATCH_PARENT and WRAP_CONTENT are
            // negative, so those fall back to the last measured width.
            int ancestorWidth = params.width > 0 ? params.width :
                ratioLayout.getMeasuredWidth();
            double ancestorDrivenWidth = ancestorWidth > 0 ?
                widthRatio * ancestorWidth - paddingWidth : 0;
            int ancestorHeight = params.height > 0 ? params.height :
                ratioLayout.getMeasuredHeight();
            double ancestorDrivenHeight =
                heightRatio * ancestorHeight - paddingHeight;
            // The ancestor value only caps the size and never enlarges it: with widthRatio 0.5, an
            // ancestor 600 wide and padding 20, the cap is 280, so a width of 500 becomes 280
            // while 200 stays 200.
            width = ancestorDrivenWidth > 0 && width > ancestorDrivenWidth ?
                ancestorDrivenWidth : width;
            height = ancestorDrivenHeight > 0 && height > ancestorDrivenHeight ?
                ancestorDrivenHeight : height;
          }
          // Stops at the first ancestor with the id, even when its layout params are null.
          break;
        }
        ratioLayout = ratioLayout.getParent() instanceof View ? (View) ratioLayout.getParent() : null;
      }
    }

    // If the ImageView has no Drawable, just invoke the super.
    if (getDrawable() == null) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    if (widthDriven) {
      if (heightDriven) {
        // Scale with original ratio, but not larger than size.
        double imageWidth = getDrawable().getIntrinsicWidth();
        double imageHeight = getDrawable().getIntrinsicHeight();
        // Intrinsic sizes are non-positive when the drawable has none, and then the default
        // measurement is used.
        if (imageWidth > 0 && imageHeight > 0) {
          double wRatio = Math.abs(width / imageWidth);
          double hRatio = Math.abs(height / imageHeight);
          // Fits the image inside the box: a 280x180 box and a 400x200 image give ratios 0.7 and
          // 0.9, so 0.7 wins and the content becomes 280x140 before padding is added back.
          double ratio = Math.min(wRatio, hRatio);

          // Adding 0.5 before the int cast rounds non-negative sizes to the nearest pixel.
          super.onMeasure(
              MeasureSpec.makeMeasureSpec(
                  (int) ((imageWidth * ratio) + 0.5) + paddingWidth, MeasureSpec.EXACTLY),
              MeasureSpec.makeMeasureSpec(
                  (int) ((imageHeight * ratio) + 0.5) + paddingHeight, MeasureSpec.EXACTLY));
        } else {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      } else {
        // Width is "driven" by the image's aspect ratio.
        double imageWidth = getDrawable().getIntrinsicWidth();
        double imageHeight = getDrawable().getIntrinsicHeight();
        if (imageWidth > 0) {
          // The width spec is kept and the height follows the image: width 280 with a 400x200
          // image gives 140, then padding is added.
          double newHeight = width * imageHeight / imageWidth;
          super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
              (int) (0.5 + newHeight) + paddingHeight, MeasureSpec.EXACTLY));
        } else {
          super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
      }
    } else if (heightDriven) {
      // Height is "driven" by the image's aspect ratio.
      double imageWidth = getDrawable().getIntrinsicWidth();
      double imageHeight = getDrawable().getIntrinsicHeight();
      if (imageHeight > 0) {
        // The height spec is kept and the width follows the image: height 140 with a 400x200 image
        // gives 280, then padding is added.
        double newWidth = height * imageWidth / imageHeight;
        super.onMeasure(MeasureSpec.makeMeasureSpec(
            (int) (0.5 + newWidth) + paddingWidth, MeasureSpec.EXACTLY),
            heightMeasureSpec);
      } else {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
