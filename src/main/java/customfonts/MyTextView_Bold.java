package customfonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the bold face of the system font.
 */
public class MyTextView_Bold extends TextView {

    public MyTextView_Bold(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the constructor that layout inflation calls is provided.
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
