package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the medium face of the system font.
 */
public class MyTextView_Medium extends TextView {

    public MyTextView_Medium(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The face is looked up by family name with normal style; the medium weight comes from the
        // family itself.
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
