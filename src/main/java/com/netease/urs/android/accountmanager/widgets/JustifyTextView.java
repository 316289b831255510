/*
 * Draws a TextView's text itself, line by line, and stretches each inner line to the view's full
 * width by adding equal space between characters. onDraw takes the line breaks from the TextView's
 * own Layout and advances the shared baseline field once per line. It hands justifiable lines to
 * drawJustifiedLine, which draws characters one at a time at that baseline. super.onDraw is not
 * called, so the normal text drawing is replaced.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {

    private int viewWidth;

    public static final String INDENT = "  ";
    private int baseline;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True for lines longer than three characters that begin with two ASCII spaces. The line index
     * argument is not consulted.
     */
    private boolean startsWithIndent(int lineIndex, String lineText){
        return !(lineText.length() <= 3 || !lineText.startsWith("  "));
    }
    private boolean isJustifiable(String text){

        // A line ending in a newline closes a paragraph, so it is drawn at natural width.
        return text != null && text.length() != 0 && text.charAt(text.length() - 1) != '\n' ;
    }

    private void drawJustifiedLine(Canvas canvas,int lineStart,String lineText,float width){
        float spaceWidth = 0;
        float startX = 0;
        if(startsWithIndent(lineStart,lineText)){
            canvas.drawText(INDENT, startX, baseline, getPaint());
            startX += StaticLayout.getDesiredWidth(INDENT, getPaint());
            lineText = lineText.substring(INDENT.length());
        }

        int numberOfSpaces = lineText.length() - 1;

        int startCharIndex = 0;
        // A leading pair of ideographic spaces is drawn as one block at its natural width and left
        // out of the gap count.
        if(lineText.length() > 2 && lineText.charAt(0) == '　' && lineText.charAt(1) == '　'){
            startCharIndex = 2;
            numberOfSpaces = lineText.length() - 1 - startCharIndex;
            String ss = lineText.substring(0, startCharIndex);
            float w = StaticLayout.getDesiredWidth(ss,getPaint());
            canvas.drawText(ss, startX, baseline, getPaint());
            startX += w;
        }


        // The leftover width is split over the gaps between characters. For example, a 300px view,
        // a 270px line and 11 characters give 10 gaps of 3px each. A one-character line gives a
        // zero divisor, but the lone character is drawn before that result is added.
        spaceWidth = (viewWidth - width) / numberOfSpaces;


        for (int i = startCharIndex; i < lineText.length(); i++) {
            String c = String.valueOf(lineText.charAt(i));
            float cw = StaticLayout.getDesiredWidth(c, getPaint());
            canvas.drawText(c, startX, baseline, getPaint());
            startX += cw + spaceWidth;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();
        String text = getText().toString();


        // The first baseline sits one text size below the top of the view.
        baseline = 0;
        baseline += getTextSize();

        Layout textLayout = getLayout();
        if (textLayout == null) {
            return ;
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int lineSpace = (int) Math.ceil(fm.descent - fm.ascent);
        // The line step is the font height scaled by the layout's spacing multiplier plus its
        // extra spacing, so the TextView's line-spacing settings still apply.
        lineSpace = (int) (lineSpace * textLayout.getSpacingMultiplier() + textLayout.getSpacingAdd());
        for (int i = 0 ; i < textLayout.getLineCount(); i++) {
            int lineStart = textLayout.getLineStart(i);
            int lineEnd = textLayout.getLineEnd(i);
            float lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            String lineString = text.substring(lineStart, lineEnd);
            // The last line is never stretched, as in ordinary justified text.
            if(isJustifiable(lineString)
                    && i < textLayout.getLineCount() - 1)
            {
                drawJustifiedLine(canvas,lineStart,lineString, lineWidth);
            }
            else{
                canvas.drawText(lineString, 0, baseline, textPaint);
            }
            baseline += lineSpace;
        }
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
