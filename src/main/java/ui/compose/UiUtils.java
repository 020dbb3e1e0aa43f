/*
 * Static helpers for Compose UI code: turning a color resource into a Compose color using the
 * current theme, building a close icon once and keeping it in a static field, and converting
 * doubles and floats to whole numbers while rejecting NaN.
 */
package ui.compose;

import android.content.Context;
import android.content.res.Resources;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.ColorKt;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.graphics.vector.PathBuilder;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import vector.VectorIconBuilder;

import graphics.SolidFill;
import graphics.Colors;

public abstract class UiUtils {

    /**
     * Null until getCloseIcon first builds the icon; later calls return this same instance.
     */
    public static ImageVector closeIcon;

    // Resolves a color resource against the current context's theme.
    public static final long resolveColor(Composer composer, int colorResId) {
        Context context = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
        Resources resources = composer.consume(AndroidCompositionLocals_androidKt.getLocalResources());
        return ColorKt.Color(resources.getColor(colorResId, context.getTheme()));
    }

    // Builds the "Filled.Close" icon once and caches it.
    public static final ImageVector getCloseIcon() {
        if(UiUtils.closeIcon != null) {
            return UiUtils.closeIcon;
        }

        VectorIconBuilder builder = new VectorIconBuilder("Filled.Close", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 0x60);
        SolidFill fill = new SolidFill(Colors.BLACK);
        PathBuilder path = new PathBuilder();
        // The path outlines a 24-unit X. Each corner point sits 1.41 units in from an edge, and
        // the arms meet at 12 plus or minus 1.41. close() joins the last point back to (19, 6.41).
        path.moveTo(19.0f, 6.41f);
        path.lineTo(17.59f, 5.0f);
        path.lineTo(12.0f, 10.59f);
        path.lineTo(6.41f, 5.0f);
        path.lineTo(5.0f, 6.41f);
        path.lineTo(10.59f, 12.0f);
        path.lineTo(5.0f, 17.59f);
        path.lineTo(6.41f, 19.0f);
        path.lineTo(12.0f, 13.41f);
        path.lineTo(17.59f, 19.0f);
        path.lineTo(19.0f, 17.59f);
        path.lineTo(13.41f, 12.0f);
        path.close();
        VectorIconBuilder.addFilledPath(builder, path.getNodes(), fill);
        UiUtils.closeIcon = builder.build();
        return UiUtils.closeIcon;
    }

    public static int roundDoubleToInt(double val) {
        if(Double.isNaN(val)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Values outside the int range are clamped, because casting the long from Math.round would
        // otherwise truncate them; for example, 3e9 returns 2147483647.
        if(val > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if(val < Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        // Math.round rounds halves up, so 2.5 gives 3 and -2.5 gives -2.
        return (int)Math.round(val);
    }

    public static int roundFloatToInt(float val) {
        if(Float.isNaN(val)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Math.round(float) already saturates at the int limits, so no range check is needed.
        return Math.round(val);
    }

    public static long roundDoubleToLong(double val) {
        if(Double.isNaN(val)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // Out-of-range doubles saturate at Long.MIN_VALUE or Long.MAX_VALUE inside Math.round.
        return Math.round(val);
    }
}
