/*
 * Draws either a square icon centred in the view or the view's text centred on its actual visible
 * pixels rather than its font metrics. On the first draw of a given string and text size, onDraw
 * renders the text into an off-screen bitmap, scans it for opaque pixels and keeps the resulting
 * ink bounds in a static cache that every instance shares. Later draws reuse those bounds. When no
 * bounds can be found, drawing falls back to the normal TextView path.
 */
package com.fensavik.vision.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CenteredEmojiTextView extends TextView {
   /**
    * Keys are the text plus "@" plus the text size. A null value is stored on purpose, so that a
    * failed measurement is remembered and not retried.
    */
   public static final HashMap glyphBoundsCache = new HashMap();
   public Drawable customIcon;
   /**
    * Flag value 1 is Paint.ANTI_ALIAS_FLAG. This paint is overwritten from the TextView's own
    * paint on every text draw.
    */
   public final Paint drawPaint;

   public CenteredEmojiTextView(Context context) {
      // Mask 6 sets bits 2 and 4, so attrs becomes null and the style becomes
      // android.R.attr.textViewStyle.
      this(context, null, 0, 6, null);
   }

   public CenteredEmojiTextView(Context context, AttributeSet attrs) {
      // Mask 4 keeps the given attrs and substitutes only the default style.
      this(context, attrs, 0, 4, null);
   }

   public CenteredEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.drawPaint = new Paint(1);
   }

   public CenteredEmojiTextView(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
      // Each set mask bit replaces the matching argument with its default value.
      this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? android.R.attr.textViewStyle : defStyleAttr);
   }

   public final Drawable getCustomIcon() {
      return this.customIcon;
   }

   public final void setCustomIcon(Drawable value) {
      this.customIcon = value;
      // Redraws so that onDraw picks the icon branch, or the text branch when the icon is cleared.
      this.invalidate();
   }

   @Override
   public final void onDraw(Canvas canvas) {
      Drawable icon = this.customIcon;
      if (icon != null) {
         // The icon is a centred square of the smaller side. For a 200x100 view, size is 100, left
         // is 50 and top is 0.
         int size = Math.min(this.getWidth(), this.getHeight());
         int left = (this.getWidth() - size) / 2;
         int top = (this.getHeight() - size) / 2;
         icon.setBounds(left, top, left + size, top + size);
         icon.draw(canvas);
      } else {
         CharSequence text = this.getText();
         String value;
         if (text != null) {
            value = text.toString();
         } else {
            value = null;
         }

         if (value == null) {
            value = "";
         }

         if (!(value.length() == 0)) {
            TextPaint textPaint = this.getPaint();
            this.drawPaint.set(textPaint);
            // Copying the TextView paint keeps its typeface and size, and the current text colour
            // reflects the view's state.
            this.drawPaint.setColor(this.getCurrentTextColor());
            String cacheKey = value + "@" + this.drawPaint.getTextSize();
            RectF bounds;
            // containsKey is needed because a cached null must still count as a hit.
            if (glyphBoundsCache.containsKey(cacheKey)) {
               bounds = (RectF) glyphBoundsCache.get(cacheKey);
            } else {
               bounds = null;
               float textSize = this.drawPaint.getTextSize();
               if (!(textSize < 1.0F)) {
                  // The bitmap is three text sizes wide, with a floor of 24 pixels. A size of 40
                  // gives 120; a size of 5 gives 15, which is raised to 24.
                  int bitmapSize = (int)(3.0F * textSize);
                  if (bitmapSize < 24) {
                     bitmapSize = 24;
                  }

                  float originX = 0.5F * textSize;
                  // With a size of 40, text is drawn at x 20 on baseline 72, leaving room for
                  // ascent above and descent below.
                  float baseline = 1.8F * textSize;
                  Bitmap bitmap = null;

                  // Render the text off-screen and measure its visible pixels so the glyph can be centered exactly.
                  try {
                     bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                     Canvas bitmapCanvas = new Canvas(bitmap);
                     bitmapCanvas.drawText(value, originX, baseline, new Paint(this.drawPaint));
                     int[] pixels = new int[bitmapSize * bitmapSize];
                     bitmap.getPixels(pixels, 0, bitmapSize, 0, 0, bitmapSize, bitmapSize);
                     int minY = bitmapSize;
                     int maxX = -1;
                     int maxY = -1;
                     int minX = minY;

                     for (int y = 0; y < bitmapSize; ++y) {
                        int rowStart = y * bitmapSize;

                        for (int x = 0; x < bitmapSize; ++x) {
                           // The top byte is alpha; pixels with alpha 8 or less are treated as
                           // empty.
                           if (pixels[rowStart + x] >>> 24 > 8) {
                              if (x < minX) {
                                 minX = x;
                              }

                              if (x > maxX) {
                                 maxX = x;
                              }

                              if (y < minY) {
                                 minY = y;
                              }

                              if (y > maxY) {
                                 maxY = y;
                              }
                           }
                        }
                     }

                     if (!(maxX < minX) && !(maxY < minY)) {
                        // Makes the right and bottom edges exclusive, and the bounds become
                        // relative to the drawing origin.
                        ++maxX;
                        ++maxY;
                        bounds = new RectF(minX - originX, minY - baseline, maxX - originX, maxY - baseline);
                     }
                  } catch (Exception e) {
                     // Measuring failed; fall back to the default text drawing.
                     bounds = null;
                  } catch (OutOfMemoryError e) {
                     bounds = null;
                  } finally {
                     if (bitmap != null) {
                        bitmap.recycle();
                     }
                  }
               }

               glyphBoundsCache.put(cacheKey, bounds);
            }

            if (bounds == null) {
               super.onDraw(canvas);
            } else {
               // The origin is shifted so the ink centre lands on the view centre. For a width of
               // 100 and bounds centreX of 10, x is 40.
               canvas.drawText(value, this.getWidth() / 2.0F - bounds.centerX(), this.getHeight() / 2.0F - bounds.centerY(), this.drawPaint);
            }
         }
      }
   }

}
