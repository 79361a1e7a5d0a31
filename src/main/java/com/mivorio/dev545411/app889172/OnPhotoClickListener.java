/*
 * Callback that receives the adapter position of a tapped grid photo.
 */
package com.mivorio.dev545411.app889172;

/**
 * Told when a photo in the grid is tapped.
 */
public interface OnPhotoClickListener {
  void openPhotoDetail(int position);
}
