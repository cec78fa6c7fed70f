// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): the preview view of
// a connected timeline. A plain view: it shows the still image under the playhead (video frames are not
// decoded), the captions shown at that time, and the unlicensed engine's watermark.
package com.meicam.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Draws the connected timeline's picture fitted and centred in the view. It paints a black
 * rectangle, then the first still clip on video track 0 that spans the playhead, scaled to fit and
 * cached by path. Over that go the captions at that position, each centred on its translation,
 * rotated and split into lines, and the watermark whenever the streaming context is missing or
 * unlicensed. Before connect is called only the black rectangle is drawn. Both map methods share
 * pictureRect, with the canonical origin at the picture centre and y pointing up, and
 * takeScreenshot renders the same layers at the timeline's resolution.
 */
public class NvsLiveWindow extends View {
    private NvsTimeline timeline;
    private int hdrDisplayMode;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String imagePath;
    private Bitmap image;

    public NvsLiveWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NvsLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void connect(NvsTimeline timeline) {
        this.timeline = timeline;
        timeline.liveWindow = this;
        postInvalidate();
    }

    public void setHDRDisplayMode(int mode) {
        hdrDisplayMode = mode;
    }

    /** Picture size in canonical units (the timeline's resolution; the view's size without a timeline). */
    private float pictureWidth() {
        return timeline != null ? timeline.videoRes.imageWidth : Math.max(1, getWidth());
    }

    private float pictureHeight() {
        return timeline != null ? timeline.videoRes.imageHeight : Math.max(1, getHeight());
    }

    /** The picture fitted into the view, centred. */
    private RectF pictureRect() {
        float w = pictureWidth();
        float h = pictureHeight();
        float s = Math.min(getWidth() / w, getHeight() / h);
        if (s <= 0) {
            s = 1;
        }
        float left = (getWidth() - w * s) / 2;
        float top = (getHeight() - h * s) / 2;
        return new RectF(left, top, left + w * s, top + h * s);
    }

    public PointF mapCanonicalToView(PointF p) {
        RectF r = pictureRect();
        float s = r.width() / pictureWidth();
        return new PointF(r.left + (p.x + pictureWidth() / 2) * s, r.top + (pictureHeight() / 2 - p.y) * s);
    }

    public PointF mapViewToCanonical(PointF p) {
        RectF r = pictureRect();
        float s = r.width() / pictureWidth();
        return new PointF((p.x - r.left) / s - pictureWidth() / 2, pictureHeight() / 2 - (p.y - r.top) / s);
    }

    /** The picture at the timeline's resolution. */
    public Bitmap takeScreenshot() {
        Bitmap bitmap = Bitmap.createBitmap((int) pictureWidth(), (int) pictureHeight(), Bitmap.Config.ARGB_8888);
        render(new Canvas(bitmap), new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas, pictureRect());
    }

    private void render(Canvas canvas, RectF picture) {
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        canvas.drawRect(picture, paint);
        if (timeline == null) {
            return;
        }
        long position = timeline.position;
        NvsVideoTrack track = timeline.getVideoTrackByIndex(0);
        if (track != null) {
            for (NvsClip c : track.clips) {
                if (c.isStill() && c.inPoint <= position && position < c.outPoint()) {
                    drawImage(canvas, c.filePath, picture);
                    break;
                }
            }
        }
        float s = picture.width() / pictureWidth();
        for (NvsTimelineCaption c : timeline.getCaptionsByTimelinePosition(position)) {
            NvsColor color = c.textColor != null ? c.textColor : new NvsColor(1, 1, 1, 1);
            paint.setColor(Color.argb(Math.round(color.a * c.opacity * 255), Math.round(color.r * 255),
                    Math.round(color.g * 255), Math.round(color.b * 255)));
            paint.setTextSize(c.fontSize * c.scaleY * s);
            paint.setTextAlign(Paint.Align.CENTER);
            String[] lines = (c.text == null ? "" : c.text).split("\n");
            canvas.save();
            canvas.translate(picture.left + (c.translation.x + pictureWidth() / 2) * s,
                    picture.top + (pictureHeight() / 2 - c.translation.y) * s);
            canvas.rotate(-c.rotationZ);
            float y = -(lines.length - 1) * paint.getTextSize() / 2 + paint.getTextSize() / 3;
            for (String line : lines) {
                canvas.drawText(line, 0, y, paint);
                y += paint.getTextSize();
            }
            canvas.restore();
        }
        NvsStreamingContext ctx = NvsStreamingContext.getInstance();
        if (ctx == null || !ctx.isLicensed()) {
            paint.setColor(Color.argb(160, 255, 255, 255));
            paint.setTextSize(Math.max(10, picture.height() / 30));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("unlicensed engine", picture.right - 8, picture.bottom - 8, paint);
        }
    }

    private void drawImage(Canvas canvas, String path, RectF picture) {
        if (!path.equals(imagePath)) {
            imagePath = path;
            try (InputStream in = new FileInputStream(path)) {
                image = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                image = null;
            }
        }
        if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
            return;
        }
        float s = Math.min(picture.width() / image.getWidth(), picture.height() / image.getHeight());
        float w = image.getWidth() * s;
        float h = image.getHeight() * s;
        RectF dst = new RectF(picture.centerX() - w / 2, picture.centerY() - h / 2, picture.centerX() + w / 2,
                picture.centerY() + h / 2);
        canvas.drawBitmap(image, null, dst, paint);
    }
}
