package com.brinedor.sketch.info;

/** A sticker ("tiezhi") of a downloaded material group. */
public class TTieZhiInfo {
}
