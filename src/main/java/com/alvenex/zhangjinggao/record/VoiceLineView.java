/*
 * Draws an animated voice level indicator in one of two modes chosen from XML attributes at
 * construction: a centre line with twenty phase-shifted sine curves, or a row of bars that scrolls
 * right. Each onDraw schedules the next through postRedraw, so the animation keeps running on its
 * own. setVolume raises targetVolume when the input passes a threshold; the shared scale then
 * climbs toward it and decays back to a floor of 10, setting the curve amplitude or the extra bar
 * height. Wave mode updates scale and phase at most once per refreshInterval milliseconds, bar
 * mode on every frame.
 */
package com.alvenex.zhangjinggao.record;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alvenex.zhangjinggao.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 波浪曲线音频显示条
 * VoiceLineView
 *
 */

public class VoiceLineView extends View {
    private boolean drawWave = true;
    private final int modeWave = 0x00;
    private final int modeRect = 0x01;

    private int mode, lineColor = Color.BLACK;                // 中线颜色
    private int waveColor = Color.BLACK; // 曲线颜色
    private float lineWidth = 4;  // 中线宽度
    private Paint wavePaint, linePaint;  // 画笔

    private int sensitivity = 4;

    private float maxVolume = 100.0f;// 音频最大值

    /**
     * Current animated size: peak curve amplitude in wave mode, extra bar height in bar mode; the
     * update steps reset it to 10 whenever it reaches 10 or less.
     */
    private float scale = 10f; // 收缩率

    private float amplitude = 1; // 振幅
    private float phase = 0f;    // 相位
    private float targetVolume = 1.0f;   // 目标音量
    private boolean volumeChanged = false;  // 音量是否改变
    private float barWidth = 25, barGap = 5, barHeight = 4;
    private int refreshInterval = 90;
    private int stepSize = 1;

    /**
     * Twenty paths, created only in wave mode and reset each frame rather than allocated again.
     */
    List<Path> wavePaths = null;

    public VoiceLineView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public VoiceLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.voiceView);

        mode = array.getInt(R.styleable.voiceView_voiceMode, modeWave);
        waveColor = array.getColor(R.styleable.voiceView_voiceWaveColor, Color.BLACK);
        maxVolume = array.getFloat(R.styleable.voiceView_voiceMaxVolume, 100.0f);
        sensitivity = array.getInt(R.styleable.voiceView_voiceSensitivity, 4);
        // Bar sizes are read only in bar mode and line and wave settings only in wave mode; the
        // rest keep their field defaults.
        if (mode == modeRect) {
            barWidth = array.getDimension(R.styleable.voiceView_voiceBarWidth, 25);
            barGap = array.getDimension(R.styleable.voiceView_voiceBarGap, 5);
            barHeight = array.getDimension(R.styleable.voiceView_voiceBarHeight, 4);
        } else {
            lineColor = array.getColor(R.styleable.voiceView_voiceLineColor, Color.BLACK);
            lineWidth = array.getDimension(R.styleable.voiceView_voiceLineWidth, 4);
            refreshInterval = array.getInt(R.styleable.voiceView_voiceRefreshInterval, 90);
            stepSize = array.getInt(R.styleable.voiceView_voiceStepSize, 1);

            wavePaths = new ArrayList<>(20);
            for (int i = 0; i < 20; i++) {
                wavePaths.add(new Path());
            }
        }

        array.recycle();
    }

    /**
     * Drawing schedules the next redraw, so the loop continues for as long as the view draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.mode == modeRect) {
            drawRects(canvas);//绘制块状波
            postRedraw();
        } else {
            drawLine(canvas);
            if (this.drawWave) {
                drawWave(canvas);//绘制波纹
                postRedraw();
            }
        }
    }

    private void drawLine(Canvas canvas) {
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(lineColor);
            linePaint.setAntiAlias(true);
        }

        canvas.save();
        // A filled band lineWidth thick centred on the vertical middle, where getHeight() / 2 is
        // integer division.
        canvas.drawRect(0, getHeight() / 2 - lineWidth / 2, getWidth(),
                getHeight() / 2 + lineWidth / 2, linePaint);
        canvas.restore();
    }

    private void drawWave(Canvas canvas) {
        updateWaveState();// 更新相位和振幅

        if (wavePaint == null) {
            wavePaint = new Paint();
            wavePaint.setColor(waveColor);
            wavePaint.setAntiAlias(true);
            wavePaint.setStyle(Paint.Style.STROKE);
            wavePaint.setStrokeWidth(2);
        }

        canvas.save();

        int mid = getHeight() / 2;

        int i = 0;

        // 重置所有曲线，起点在右侧中线
        for (i = 0; i < wavePaths.size(); i++) {
            wavePaths.get(i).reset();
            wavePaths.get(i).moveTo(getWidth(), getHeight() / 2);
        }

        // Traces every path from the right edge leftwards in steps of stepSize pixels.
        float x = getWidth() - 1;

        while (x >= 0) {
            // 振幅沿x轴呈抛物线分布，中间最大
            amplitude = 4 * scale * x / getWidth() - 4 * scale * x * x / getWidth() / getWidth();

            for (i = 1; i <= wavePaths.size(); i++) {
                // x is treated as degrees and path i is shifted by 1.22^i degrees (about 1.2 for
                // the first, about 53 for the last), while phase, in radians, slides all curves
                // together.
                float y = amplitude * (float) Math.sin(
                        (x - Math.pow(1.22, i)) * Math.PI / 180 - phase);
                // With 20 paths the point is mid + y·(2i − 15)/20, so path 1 is scaled by −0.65
                // and path 20 by 1.25, fanning the curves around the centre line.
                wavePaths.get(i - 1).lineTo(x, mid + 2 * i * y / wavePaths.size() - y * 3 * 5 / wavePaths.size());
            }

            x -= stepSize;
        }

        // 逐条绘制，越靠后越不透明
        for (i = 0; i < wavePaths.size(); i++) {
            if (i == wavePaths.size() - 1) {
                // 最后一条完全不透明
                wavePaint.setAlpha(0xff);
            } else {
                // Alpha is 130·i/20 in integer steps: path 0 gets 0 and is skipped below, path 1
                // gets 6, path 18 gets 117.
                wavePaint.setAlpha(0x82 * i / wavePaths.size());
            }

            if (wavePaint.getAlpha() > 0) {
                canvas.drawPath(wavePaths.get(i), wavePaint);
            }
        }

        canvas.restore();
    }

    private long scrollOffset = 50;
    private long lastUpdateTime = 0;
    private List<Rect> barRects;

    private void drawRects(Canvas canvas) {
        if (wavePaint == null) {
            wavePaint = new Paint();
            wavePaint.setColor(waveColor);
            wavePaint.setAntiAlias(true);
            wavePaint.setStyle(Paint.Style.STROKE);
            wavePaint.setStrokeWidth(2);
        }

        if (barRects == null) {
            barRects = new LinkedList<>();
        }

        // With default sizes cycle is 30, and since scrollOffset moves by 6, offsets 62, 92, 122
        // and so on fall within the first 6 of a cycle and add one bar per cycle.
        int cycle = (int) (barGap + barWidth);
        if (scrollOffset % cycle < 6) {
            // Edges snap to a multiple of cycle behind the offset, e.g. scrollOffset 62 gives left
            // −95 and right −70, which the translate below moves to −33 and −8, just off the left
            // edge; each bar grows by scale/2 both ways except at the floor value 10.
            Rect rect = new Rect((int) (-barWidth - 10 - scrollOffset + (scrollOffset % cycle)),
                    (int) (getHeight() / 2 - barHeight / 2 - (scale == 10f ? 0 : scale / 2)),
                    (int) (-10 - scrollOffset + (scrollOffset % cycle)),
                    (int) (getHeight() / 2 + barHeight / 2 + (scale == 10f ? 0 : scale / 2)));

            // Drops the oldest bar once the list holds more than fit across the width plus two.
            if (barRects.size() > getWidth() / (barGap + barWidth) + 2) {
                barRects.remove(0);
            }

            barRects.add(rect);
        }

        // Bars keep fixed coordinates; shifting the canvas by the growing offset slides them right
        // 6 pixels per frame.
        canvas.translate(scrollOffset, 0);
        for (int i = barRects.size() - 1; i >= 0; i--) {
            canvas.drawRect(barRects.get(i), wavePaint);
        }

        scrollOffset += 6;
        // Same rise-and-decay step as updateWaveState, run here on every frame.
        if (scale < targetVolume && volumeChanged) {
            scale += getHeight() / 30;
        } else {
            volumeChanged = false;
            if (scale <= 10f) {
                scale = 10f;
            } else if (scale < getHeight() / 30) {
                scale -= (getHeight() / 60);
            } else {
                scale -= (getHeight() / 30);
            }
        }
    }

    /**
     * 外部更新音量
     *
     * @param volume 音量
     */
    public void setVolume(int volume) {
        // Ignores volumes at or below maxVolume·sensitivity/25, which is 16 with the defaults;
        // otherwise the target is that share of half the height, e.g. height 300 and volume 50
        // give 75.
        if (volume > maxVolume * sensitivity / 25f) {
            volumeChanged = true;
            targetVolume = getHeight() * volume / 2 / maxVolume;
        }
    }

    private void updateWaveState() {
        // The first call always advances; later calls change nothing until refreshInterval
        // milliseconds have passed, so the wave moves at a fixed rate whatever the frame rate.
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
            phase += 1.5;
        } else if (System.currentTimeMillis() - lastUpdateTime > refreshInterval) {
            lastUpdateTime = System.currentTimeMillis();
            phase += 1.5;
        } else {
            return;
        }

        // scale climbs by height/30 (integer division) per step until it reaches targetVolume,
        // then falls by height/30, or by height/60 once below height/30.
        if (scale < targetVolume && volumeChanged) {
            scale += getHeight() / 30;
        } else {
            volumeChanged = false;
            if (scale <= 10f) {
                scale = 10f;
            } else if (scale < getHeight() / 30) {
                scale -= getHeight() / 60;
            } else {
                scale -= getHeight() / 30;
            }
        }
    }

    /**
     * Wave mode invalidates at once and so redraws every frame; bar mode waits 30 ms between
     * frames.
     */
    public void postRedraw() {
        if (this.mode == modeRect) {
            postInvalidateDelayed(30);
        } else {
            invalidate();
        }
    }
}
