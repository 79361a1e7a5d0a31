/*
 * Builds one viewer page from its arguments bundle, which holds the asset path, title, caption and
 * caption visibility. onCreateView inflates the page, applies the caption state and registers the
 * photo for the activity's context menu. It then asks AdSession for the drawable, tagging the view
 * with its path so a later background load can find it. setCaptionVisible writes to the same
 * bundle, so the bundle is the one record of caption state across view and fragment recreation.
 */
package com.mivorio.dev545411.app889172;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the photo viewer: the photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {
  private static final String ARG_ASSET_PATH = "assetPath";
  private static final String ARG_TITLE = "title";
  private static final String ARG_CAPTION = "caption";
  /**
   * Kept up to date by setCaptionVisible, so a page restored from its saved state shows the
   * captions as they were last set.
   */
  private static final String ARG_CAPTION_VISIBLE = "captionVisible";

  private AdSession adSession;
  private View captionLayout;

  public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
      boolean captionVisible, AdSession adSession) {
    PhotoViewerFragment fragment = new PhotoViewerFragment();
    Bundle args = new Bundle();
    args.putString(ARG_ASSET_PATH, assetPath);
    args.putString(ARG_TITLE, title);
    args.putString(ARG_CAPTION, caption);
    args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
    fragment.setArguments(args);
    fragment.adSession = adSession;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Bundle args = getArguments();
    // Inflated with attachToRoot false, since the pager adds the returned view to its container
    // itself.
    View view = inflater.inflate(R.layout.photo_page, container, false);
    ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
    ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
    captionLayout = view.findViewById(R.id.captionLayout);
    // The flag is read when the view is made, so a page created after a toggle shows the toggled
    // state.
    captionLayout.setVisibility(args.getBoolean(ARG_CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

    ImageView photo = view.findViewById(R.id.photo);
    // A long press on the photo opens the viewer's context menu.
    getActivity().registerForContextMenu(photo);
    if (adSession == null) {
      // A page restored by the pager after recreation was not handed a session.
      adSession = AdSession.getInstance(getActivity());
    }
    String assetPath = args.getString(ARG_ASSET_PATH);
    // Must be set before loadDrawable, because the task only paints a view whose tag still equals
    // this path.
    photo.setTag(assetPath);
    BitmapDrawable drawable = adSession.loadDrawable(assetPath,
        new ThumbnailLoadTask(photo, assetPath));
    if (drawable != null) {
      photo.setImageDrawable(drawable);
      // A cache hit is painted here; the null tag marks the view as having no load pending.
      photo.setTag(null);
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropped with the view, so that while the page has no views setCaptionVisible only updates
    // the bundle.
    captionLayout = null;
  }

  /**
   * Shows or hides the title and caption. Unless forced, an unchanged state leaves the views
   * alone. Before the page has its views, the state is kept for when they are made.
   */
  public void setCaptionVisible(boolean visible, boolean force) {
    Bundle args = getArguments();
    // e.g. with the stored flag true, setCaptionVisible(true, false) returns at once, while
    // setCaptionVisible(true, true) rewrites the flag and reapplies it to a live view.
    if (!force && args.getBoolean(ARG_CAPTION_VISIBLE) == visible) {
      return;
    }
    // getArguments() is the bundle the fragment was created with, and the framework saves it with
    // the fragment, so this write outlives the view.
    args.putBoolean(ARG_CAPTION_VISIBLE, visible);
    if (captionLayout != null) {
      captionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
