/*
 * Part of the MPAndroidChart stand-in: the legend a chart draws: a form of each colour with its label.
 */
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm {SQUARE, CIRCLE, LINE}

    public enum LegendPosition {BELOW_CHART_LEFT, BELOW_CHART_RIGHT, BELOW_CHART_CENTER}

    private float mFormSize = 8f;
    private LegendForm mForm = LegendForm.SQUARE;

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public LegendForm getForm() {
        return mForm;
    }

    /** The legend is drawn below the chart, on the left. */
    public void setPosition(LegendPosition position) {
    }
}
