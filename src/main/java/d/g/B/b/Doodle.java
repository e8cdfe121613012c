/*
 * Parses doodle JSON into parallel lists of paths and paints, one pair per stroke, and records the
 * frame size in bounds so DoodleView can fit it to its own size. draw replays the strokes in the
 * order they were read, so later strokes paint over earlier ones.
 */
package d.g.B.b;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import app.core.ConversationFlags;
import app.core.system.locale.SettingsStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawing over a picture or video, read from JSON: {"width": w, "height": h, "strokes": [{"color": argb,
 * "width": w, "points": [x0, y0, x1, y1, ...]}, ...]}, in the units of the w x h frame it was drawn on.
 */
public class Doodle {
    public final RectF bounds = new RectF();
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();

    public void load(String json, Context context, Object store, ConversationFlags flags, SettingsStore strings, Object options) throws JSONException {
        JSONObject doodle = new JSONObject(json);
        // A missing width or height throws JSONException before any stroke is read.
        bounds.set(0, 0, (float) doodle.getDouble("width"), (float) doodle.getDouble("height"));
        JSONArray strokes = doodle.getJSONArray("strokes");
        for (int i = 0; i < strokes.length(); i++) {
            JSONObject stroke = strokes.getJSONObject(i);
            JSONArray points = stroke.getJSONArray("points");
            Path path = new Path();
            // Each stroke needs at least one x, y pair; with fewer points, getDouble(0) or
            // getDouble(1) throws JSONException.
            path.moveTo((float) points.getDouble(0), (float) points.getDouble(1));
            // The j + 1 < length test drops a trailing odd coordinate: points [0,0,5,5,9] give one
            // line, to (5,5).
            for (int j = 2; j + 1 < points.length(); j += 2) {
                path.lineTo((float) points.getDouble(j), (float) points.getDouble(j + 1));
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(stroke.getInt("color"));
            // The width is in the frame's units and is scaled together with the path by the matrix
            // that DoodleView applies to the canvas.
            paint.setStrokeWidth((float) stroke.getDouble("width"));
            paths.add(path);
            paints.add(paint);
        }
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
