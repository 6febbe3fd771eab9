/*
 * Keeps a normal and a pressed text color for an element's control view and applies them as a
 * ColorStateList, but only while that view is a TextView. Each color setter also writes the raw
 * string back as an element attribute. setFontFamily walks a list of font names or font files and
 * applies the first typeface that resolves and differs from the current one.
 */
package org.fenmevex.moml.core.framework;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class TextAppearanceController
{
    private int textColor = Color.BLACK;
    /**
     * White here means no pressed color is set, so a pressed color that parses to white gives the
     * same result as no pressed color.
     */
    private int pressedTextColor = Color.WHITE;

    private MOMLUIElement element;

    public TextAppearanceController(MOMLUIElement element)
    {
        this.element = element;
    }

    public TextView getTextView()
    {
        View view = element.getCtrlView();
        return (view instanceof TextView) ? (TextView) view : null;
    }

    private void applyTextColors()
    {
        final TextView tv = getTextView();
        if (tv == null)
        {
            return;
        }

        // With no pressed color, a single-state list gives textColor in every state.
        if (pressedTextColor == Color.WHITE)
        {
            final ColorStateList stateList = new ColorStateList(
                    new int[][] { new int[0], }, new int[] { textColor, });

            tv.setTextColor(stateList);
        }
        else
        {
            // The first matching state set wins: pressed and not focused gets pressedTextColor,
            // and the empty set, which matches everything, must stay last as the fallback.
            final ColorStateList stateList = new ColorStateList(
                    new int[][] { new int[] { android.R.attr.state_pressed, -android.R.attr.state_focused },
                        new int[0] },
                    new int[] { pressedTextColor, textColor });

            tv.setTextColor(stateList);
        }
    }

    public final void setTextColor(String textColorString)
    {
        int newTextColor = MOMLColor.parseColor(textColorString);
        // A parse result equal to this value is ignored: the color, the view and the attribute all
        // stay unchanged.
        if (newTextColor != 12246017)
        {
            textColor = newTextColor;

            applyTextColors();

            element.setAttrValue("textColor", textColorString);
        }
    }

    public final void setPressedTextColor(String pressedColorString)
    {
        int newPressedTextColor = MOMLColor.parseColor(pressedColorString);
        if (newPressedTextColor != 12246017)
        {
            pressedTextColor = newPressedTextColor;

            element.setAttrValue("pressedTextColor", pressedColorString);
        }
        else
        {
            // An unparsable pressed color clears it back to the white marker and records "auto";
            // the colors are reapplied either way.
            pressedTextColor = Color.WHITE;
            element.setAttrValue("pressedTextColor", "auto");
        }

        applyTextColors();
    }

    /**
     * Set the font of this text field to be the font file. MOML supports to use
     * external font. In the font parameter, font file location is specified
     * instead of font name.
     * 
     * @param fontFamily font names or font file paths, separated by ',' or '|'
     */
    public final void setFontFamily(String fontFamily)
    {
        final TextView tv = getTextView();

        if (tv == null)
        {
            return;
        }

        // Null or empty input leaves the typeface as it is.
        if (MOMLMisc.isNotEmpty(fontFamily))
        {
            Typeface previousTypeface = tv.getTypeface();
            // The current style, such as bold or italic, is carried over to the new typeface; 0 is
            // used when the view has no typeface.
            int prevStyle = (previousTypeface != null ? previousTypeface.getStyle() : 0);

            String[] fontFamilyArr = null;
            String spitChar = ",";
            // Splits on '|' if one is present, otherwise on ','; the pipe is escaped because split
            // takes a regex. "a.ttf|Serif" gives "a.ttf" and "Serif". Parts are not trimmed.
            if (fontFamily.indexOf('|') >= 0)
            {
                spitChar = "\\|";
            }
            fontFamilyArr = fontFamily.split(spitChar);

            for (int i = 0; i < fontFamilyArr.length; i++)
            {
                String tmpFontFamily = fontFamilyArr[i];
                String typefaceName = tmpFontFamily;
                String lowerTypefaceName = typefaceName.toLowerCase(Locale.US);

                // Names ending in .ttf or .otf, in any case, are treated as files: resolved
                // against the element's relative path, then mapped through the resource file
                // manager.
                if (lowerTypefaceName.endsWith(".ttf") || lowerTypefaceName.endsWith(".otf"))
                {
                    String fullPath = MOMLMisc.resolveUrl(
                            element.uiElement.getRelativePath(), typefaceName);
                    typefaceName = element.getMomlContext().getResFileManager().calculateResPath(fullPath);
                }

                Typeface typeface = element.getMomlContext().getFontManager().getTypeface(typefaceName, prevStyle);
                // If no candidate yields a typeface different from the current one, the view keeps
                // its typeface.
                if (typeface != null && typeface != previousTypeface)
                {
                    tv.setTypeface(typeface);
                    break;
                }
            }
        }
    }
}
