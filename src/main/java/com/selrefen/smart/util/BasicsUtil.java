/*
 * Static helpers for an Android app: launching activities through Intents, converting dp and sp to
 * pixels, sorting scanned BLE devices by signal strength, rendering or tinting bitmaps, restyling
 * NavigationView separators, and converting between hex text and byte arrays. Each method works
 * only on its arguments, and no state is shared between calls. The hex pair is meant to
 * round-trip: bytes2HexStr emits space-separated uppercase pairs, which hexStr2Bytes accepts back.
 * byteMerger and subByte are instance methods, so they need a BasicsUtil object, unlike every
 * other method here.
 */
package com.selrefen.smart.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.internal.NavigationMenuPresenter;
import com.google.android.material.internal.NavigationMenuView;
import com.google.android.material.navigation.NavigationView;
import com.selrefen.smart.blemanager.EntityDevice;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description : 基础知识
 */
public class BasicsUtil {

    /**
     * 打开新窗口
     * @param context 此窗口所在的context
     * @param newActivity 要打开的新窗口
     */
    public static void OpenNewWindow(Context context, Class newActivity) {
        // No flags are added, so the target starts in the caller's task with no extras.
        Intent newIntent = new Intent(context, newActivity);
        context.startActivity(newIntent);
    }

    /**
     * 打开新窗口
     * @param context 此窗口所在的context
     * @param newActivity 要打开的新窗口
     * @param dataBundle 数据的Bundle
     */
    public static void OpenNewWindow(Context context, Class newActivity, Bundle dataBundle) {
        Intent newIntent = new Intent(context, newActivity);
        // Every entry of dataBundle becomes an extra that the started activity can read from
        // getIntent().getExtras().
        newIntent.putExtras(dataBundle);
        context.startActivity(newIntent);
    }

    /**
     * 打开新窗口
     * @param context 此窗口所在的context
     * @param newActivity 要打开的新窗口
     * @param key 键
     * @param object 值
     */
    public static void OpenNewWindow(Context context, Class newActivity, String key, Serializable object) {
        Intent newIntent = new Intent(context, newActivity);
        // The value is stored as a Serializable extra, so the receiving activity reads it back
        // with getSerializableExtra under the same key.
        newIntent.putExtra(key,object);
        context.startActivity(newIntent);
    }

    /**
     * 打开新窗口
     * @param activity 此窗口所在的activity
     * @param newActivity 要打开的新窗口
     * @param requestCode 请求码
     */
    public static void OpenNewWindow(Activity activity, Class newActivity, int requestCode) {
        Intent newIntent = new Intent(activity, newActivity);
        // The result comes back to activity.onActivityResult with the same requestCode, which is
        // how the caller tells several pending launches apart.
        activity.startActivityForResult(newIntent, requestCode);
    }

    /** dp转px */
    public static int dp2px(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies by the display density and the cast truncates, so 10 dp at a
        // density of 2.75 gives 27.5 and returns 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    /** sp转px */
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Unlike dp2px, this rounds: 10 sp at a scaledDensity of 2.75 gives 27.5 + 0.5 = 28.0,
        // returned as 28. scaledDensity includes the user's font size setting, so the result
        // follows that setting.
        return (int) (spValue * fontScale + 0.5f);
    }

    /** 对搜索到的设备的集合按RSSI进行升序或降序排序 */
    public static void orderDevList(List<EntityDevice> list, boolean bAscOrder) {
        // true sorts RSSI from lowest to highest and false from highest to lowest. The list is
        // sorted in place.
        if (bAscOrder) {
            // Subtraction is negative when device1 has the weaker signal; for RSSI -80 and -50 it
            // gives -30, so -80 sorts first. Collections.sort is stable, so devices with equal
            // RSSI keep their scan order.
            Collections.sort(list, new Comparator<EntityDevice>() {
                @Override
                public int compare(EntityDevice device1, EntityDevice device2) {
                    return (device1.getRSSI() - device2.getRSSI());
                }
            });
        } else {
            // The operands are swapped, so the same pair gives +30 and the stronger -50 comes
            // first.
            Collections.sort(list, new Comparator<EntityDevice>() {
                @Override
                public int compare(EntityDevice device1, EntityDevice device2) {
                    return (device2.getRSSI() - device1.getRSSI());
                }
            });
        }
    }

    /** 将Drawable转换为Bitmap */
    public static Bitmap DrawableToBitmap(Drawable drawable, int width, int height) {
        BitmapDrawable bd = null;
        Bitmap bitmapOrg = null;
        try {
            // For a drawable that is not a BitmapDrawable, the ClassCastException is caught here,
            // leaving bd null so the drawable is rendered instead.
            bd = (BitmapDrawable) drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bd != null) {
            // For a BitmapDrawable, width and height are ignored and its own bitmap is returned at
            // whatever size it has.
            bitmapOrg = bd.getBitmap();
        } else {
            // A zero or negative size falls back to the intrinsic size. Drawables such as
            // ColorDrawable report -1 there, so callers must pass a positive size for them, or
            // createBitmap throws.
            if (width <= 0) {
                width = drawable.getIntrinsicWidth();
            }

            if (height <= 0) {
                height = drawable.getIntrinsicHeight();
            }

            // A drawable that does not report OPAQUE may have transparent pixels, so it gets an
            // alpha channel. Opaque ones use 16-bit RGB_565, which takes half the memory.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                    ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            bitmapOrg = Bitmap.createBitmap(width, height, config);

            Canvas canvas = new Canvas(bitmapOrg);

            // Bounds decide where draw() paints on the canvas. The passed drawable keeps these new
            // bounds afterwards, so any other user of it sees them too.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }

        return bitmapOrg;
    }

    /**
     * 给Bitmap添加渐变色
     *
     * @param rawBitmap 原始的Bitmap
     * @param colors 渐变色，依次为开始颜色和渐变颜色
     */
    public static Bitmap addGradient(Bitmap rawBitmap, int[] colors) {
        Bitmap destBitmap;
        int[] mColors;
        // LinearGradient needs at least two colors, so a single color is doubled into a flat fill.
        // A null or empty array falls back to one fixed color at both ends.
        if (null != colors && colors.length != 0) {
            if (colors.length == 1) {
                mColors = new int[]{colors[0], colors[0]};
            } else {
                mColors = colors;
            }
        } else {
            mColors = new int[]{Color.parseColor("#ff9900"), Color.parseColor("#ff9900")};
        }

        int width = rawBitmap.getWidth();
        int height = rawBitmap.getHeight();
        // No copy is made: the gradient is painted onto rawBitmap itself and the same object is
        // returned. The bitmap must therefore be mutable, because Canvas rejects immutable
        // bitmaps.
        destBitmap = rawBitmap;
        Canvas canvas = new Canvas(destBitmap);
        Paint paint = new Paint();
        // The gradient runs diagonally from the top-left to the bottom-right corner. Colors are
        // spaced evenly because the positions are null, and CLAMP holds the end colors beyond the
        // corners.
        LinearGradient mShader = new LinearGradient(0, 0, width, height, mColors, null, Shader.TileMode.CLAMP);
        paint.setShader(mShader);

        // SRC_IN keeps the gradient only where the bitmap already has pixels, scaled by their
        // alpha. Transparent areas stay transparent and the image's shape becomes a
        // gradient-filled silhouette.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);

        return destBitmap;
    }

    /** 设置NavigationView分割线颜色 */
    public static void setNavigationMenuLineStyle(NavigationView navigationView, final int color, final int height) {
        try {
            // getDeclaredField looks only at the runtime class itself. For a subclass of
            // NavigationView, "presenter" is not found, the whole call drops to the catch block,
            // and separators stay unstyled.
            Field f = navigationView.getClass().getDeclaredField("presenter");
            f.setAccessible(true);
            final NavigationMenuPresenter menuPresenter = (NavigationMenuPresenter) f.get(navigationView);

            Field f2 = menuPresenter.getClass().getDeclaredField("menuView");
            f2.setAccessible(true);
            final NavigationMenuView menuView = (NavigationMenuView) f2.get(menuPresenter);
            // Only rows attached after this call are styled; separators already on screen keep
            // their look until they are reattached. Each call adds another listener, so calling
            // twice applies both styles in turn.
            menuView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    RecyclerView.ViewHolder holder = menuView.getChildViewHolder(view);
                    // Separator rows are found by the holder's simple class name; every other menu
                    // row is left alone.
                    if (holder != null && "SeparatorViewHolder".equals(holder.getClass().getSimpleName())) {
                        if (holder.itemView != null && holder.itemView instanceof FrameLayout) {
                            // The first child of the separator's FrameLayout is treated as the
                            // line. height is in pixels, so convert dp values with dp2px first.
                            View lineView = ((FrameLayout) holder.itemView).getChildAt(0);
                            lineView.setBackgroundColor(color);

                            ViewGroup.LayoutParams lp = lineView.getLayoutParams();
                            lp.height = height;
                            // The params object was changed in place; passing it back through
                            // setLayoutParams makes the view request a new layout, so the new
                            // height takes effect.
                            lineView.setLayoutParams(lineView.getLayoutParams());
                        }
                    }
                }
                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            });
        } catch (Throwable t) {
            // Any reflection or cast failure is only printed, so the method does not throw to its
            // caller.
            t.printStackTrace();
        }
    }

    /** 设置NavigationView分割线图片 */
    public static void setNavigationMenuLineStyleEx(NavigationView navigationView, final int resID, final int height) {
        // This follows the same reflective path and listener as setNavigationMenuLineStyle, except
        // that the line gets a resource as its background instead of a color value.
        try {
            Field f = navigationView.getClass().getDeclaredField("presenter");
            f.setAccessible(true);
            final NavigationMenuPresenter menuPresenter = (NavigationMenuPresenter) f.get(navigationView);

            Field f2 = menuPresenter.getClass().getDeclaredField("menuView");
            f2.setAccessible(true);
            final NavigationMenuView menuView = (NavigationMenuView) f2.get(menuPresenter);
            menuView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    RecyclerView.ViewHolder holder = menuView.getChildViewHolder(view);
                    if (holder != null && "SeparatorViewHolder".equals(holder.getClass().getSimpleName())) {
                        if (holder.itemView != null && holder.itemView instanceof FrameLayout) {
                            View lineView = ((FrameLayout) holder.itemView).getChildAt(0);
                            // A resID of 0 clears the line's background instead of setting one.
                            lineView.setBackgroundResource(resID);

                            ViewGroup.LayoutParams lp = lineView.getLayoutParams();
                            lp.height = height;
                            lineView.setLayoutParams(lineView.getLayoutParams());
                        }
                    }
                }
                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Description: Hex字符串转byte数组<br>
     *
     * @param hex 待转化的字符串
     * @return byte array<br>
     */
    public static byte[] hexStr2Bytes(String hex) {
        // Returns null for null or empty input and for text that fits neither accepted form.
        byte[] b = null;
        if ((hex == null) || (hex.equals("")))
            return b;
        // Only one leading and one trailing space are removed. Further padding changes the length
        // and therefore which form is chosen below.
        if (hex.substring(0, 1).equals(" ")) {
            hex = hex.substring(1);
        }
        if (hex.endsWith(" ")) {
            hex = hex.substring(0, hex.length() - 1);
        }
        // Lowercasing lets Integer.parseInt and the later uppercase path both accept input in
        // either case.
        hex = hex.toLowerCase();
        // A length of 3n-1 matches n space-separated pairs: "01 a2" has length 5, splits into "01"
        // and "a2", and yields {0x01, (byte) 0xA2}. An unbroken "0102a2ff" also has length 8 =
        // 3*3-1, so it arrives here as one long token.
        if ((hex.length() + 1) % 3 == 0) {
            String[] split = hex.split(" ");
            b = new byte[split.length];
            boolean check = false;
            for (int i = 0; i < split.length; i++) {
                // A token longer than two characters means the text is not space-separated pairs,
                // so b is dropped and the continuous form is tried below.
                if (split[i].length() > 2) {
                    check = true;
                    b = null;
                    break;
                }
                // The cast keeps the low eight bits, so "ff" (255) is stored as -1.
                b[i] = (byte) Integer.parseInt(split[i], 16);
            }
            // 不是以空格分隔的两位一组时，按连续的Hex字符串处理
            if (check && (hex.length() % 2 == 0)) {
                hex = hex.toUpperCase();
                int len = hex.length() / 2;
                b = new byte[len];
                char[] hc = hex.toCharArray();
                for (int i = 0; i < len; i++) {
                    int p = 2 * i;
                    // Each output byte packs two characters, the first as the high nibble: "A2"
                    // gives 10 << 4 | 2 = 0xA2.
                    b[i] = (byte) (charToByte(hc[p]) << 4 | charToByte(hc[p + 1]));
                }
            }
        } else if ((hex.length()) % 2 == 0) {
            hex = hex.toUpperCase();
            int len = hex.length() / 2;
            b = new byte[len];
            char[] hc = hex.toCharArray();
            for (int i = 0; i < len; i++) {
                int p = 2 * i;
                b[i] = (byte) (charToByte(hc[p]) << 4 | charToByte(hc[p + 1]));

            }
        }

        return b;
    }

    /**
     * Maps an uppercase hex digit to its value 0 to 15 by its position in the digit string.
     * Callers uppercase the text first so that lowercase digits match.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Description: byte数组转Hex字符串,用空格隔开,如： 00 01 01
     *
     * @param b 要转化的byte数组<br>
     * @return String <br>
     */
    public static String bytes2HexStr(byte[] b) {
        String string = "";
        if (b != null && b.length > 0) {
            for (int i = 0; i < b.length; i++) {
                // Without the mask, -1 would print as "ffffffff"; with it, -1 becomes 255 and
                // prints as "ff".
                String hex = Integer.toHexString(b[i] & 0xff);   //把byte转化为无符号数
                // toHexString drops leading zeros, so values below 16 are padded: 10 becomes "0a".
                if (hex.length() == 1) {
                    hex = '0' + hex;
                }
                // Only the first pair has no space before it, so {0x0A, (byte) 0xFF} yields "0A
                // FF". Null or empty input yields "".
                if (i == 0) {
                    string = hex.toUpperCase();
                } else {
                    string = string + " " + hex.toUpperCase();
                }

            }
        }
        return string;
    }

    public byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        // The result length is the sum of both inputs, so {1,2} and {3} give {1,2,3}. Both arrays
        // must be non-null.
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    public byte[] subByte(byte[] originalArray, int start, int end)

    {
        // end serves as the number of bytes to copy, counted from start: start 2 and end 3 on a
        // six-byte array copy indexes 2, 3 and 4. start plus end must not exceed the array length,
        // or arraycopy throws IndexOutOfBoundsException.
        byte[] tempByte = new byte[end];
        System.arraycopy(originalArray, start, tempByte, 0, end);
        return tempByte;
    }
}
