/*
 * Shows a text block that collapses to a truncated copy with a toggle button when it runs past
 * four lines. The constructor inflates a layout holding a full view, a truncated view and a
 * button, then converts default sizes from sp to pixels and lets XML attributes override them.
 * updateViews pushes text and style into both views and posts a LineCountChecker, which sets
 * visibility once lines can be counted; ExpandToggleListener then flips between the two views.
 */
package com.qihoo360.wenda.ui.libs;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.wenda.R;

public class ExpandableTextView extends RelativeLayout {

    /**
     * Package-private so LineCountChecker and ExpandToggleListener can switch their visibility
     * directly.
     */
    TextView answerAllView;
    TextView answerEllipsisView;
    TextView expandButton;

    /**
     * Holds sp until the constructor converts it to pixels; 14 sp at a scaled density of 2.0
     * becomes 28 px, truncated by the int cast.
     */
    private int textSize = 14;
    private int textColor = 0xFF474747;
    private int maxLines = 4;
    private int expandButtonColor = 0xFF238EF8;
    private int expandButtonTextSize = 12;

    private String text = "";

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs,
            int defaultStyle) {
        super(context, attrs, defaultStyle);

        // ViewGroups skip their own drawing by default; this turns it back on.
        setWillNotDraw(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this as root, so the three text views become direct children of this
        // layout.
        View view = inflater.inflate(R.layout.expandabe_textview_view, this);

        answerAllView = (TextView) view.findViewById(R.id.txt_answerAll);
        answerEllipsisView = (TextView) view
                .findViewById(R.id.txt_answerEllipsis);
        expandButton = (TextView) view.findViewById(R.id.txt_expand);

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Sizes are converted before attributes are read, so a missing attribute falls back to a
        // pixel value as getDimensionPixelSize expects.
        textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, textSize, metrics);
        expandButtonTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, expandButtonTextSize, metrics);

        // 读取自定义属性
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ExpandableTextView, 0, 0);
        try {
            // The indices 0 to 4 are positions within R.styleable.ExpandableTextView. They must
            // follow the order of that array.
            textColor = array.getColor(0, textColor);
            textSize = array.getDimensionPixelSize(1, textSize);
            maxLines = array.getInt(2, maxLines);
            expandButtonColor = array.getColor(3, expandButtonColor);
            expandButtonTextSize = array.getDimensionPixelSize(4,
                    expandButtonTextSize);
        } finally {
            // Recycled in finally so the array is returned even if a getter throws.
            array.recycle();
        }

        updateViews();

        expandButton.setOnClickListener(new ExpandToggleListener(this));
    }

    private void updateViews() {
        answerAllView.setText(text);
        answerAllView.setTextColor(textColor);
        answerAllView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        answerEllipsisView.setText(text);
        answerEllipsisView.setTextColor(textColor);
        answerEllipsisView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        expandButton.setTextColor(expandButtonColor);
        expandButton
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, expandButtonTextSize);

        // Posted so the check runs after layout, when getLineCount reflects the new text.
        post(new LineCountChecker(this));
    }

    /**
     * Re-running updateViews re-posts the line check, so an expanded view collapses again if the
     * new text has more than four lines.
     */
    public final void setText(String text) {
        this.text = text;
        updateViews();
    }

    public final void setTextAndRefresh(String text) {
        this.text = text;
        updateViews();
    }
}
