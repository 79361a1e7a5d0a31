package com.mivorio.dev545411.app889172;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

/**
 * Glide setup hook that asks for 32-bit ARGB_8888 decoding.
 */
public class GlideConfiguration
  implements a
{
  @Override
  public final void a(f_2 builder)
  {
    builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
  }
}
