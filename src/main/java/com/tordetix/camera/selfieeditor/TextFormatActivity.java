/*
 * Turns typed text into a picture for the caller: Done either cancels on blank input or renders
 * the text and returns it as PNG bytes in the result intent.
 */
package com.tordetix.camera.selfieeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

/**
 * Lets the user type a text. Done returns RESULT_OK with the extra "Bitmap": PNG bytes of the text
 * drawn on a transparent bitmap just large enough for it. Blank text or back returns
 * RESULT_CANCELED.
 */
public class TextFormatActivity extends AppCompatActivity {

    private EditText textInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_format);
        textInput = (EditText) findViewById(R.id.textInput);
        Button textDone = (Button) findViewById(R.id.textDone);
        textDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = textInput.getText().toString();
                // Whitespace-only input such as "  \n " counts as blank and cancels, so the caller
                // never receives an empty picture.
                if (text.trim().isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                Intent data = new Intent();
                data.putExtra("Bitmap", renderText(text));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /** Draws each line of the text in black, about 40sp, and returns the PNG bytes. */
    private byte[] renderText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Converts 40sp to pixels using the display's scaled density, so the text size follows the
        // user's font size setting.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40,
                getResources().getDisplayMetrics()));
        // Each newline starts a new drawn line; split drops trailing empty strings, so "Hi\n\n"
        // draws one line, while "a\n\nb" keeps its empty middle line.
        String[] lines = text.split("\n");
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Height of one line, from the ascent (a negative value) down to the descent; for example,
        // an ascent of -37 and a descent of 10 give 47 px.
        float lineHeight = metrics.descent - metrics.ascent;
        // Starting at 1 keeps the width at least 1 px, since createBitmap rejects a zero width.
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width),
                Math.max(1, (int) Math.ceil(lineHeight * lines.length)), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            // The baseline of line i is i * lineHeight - ascent, so the top of the first line sits
            // at y 0, and x 0 is the left edge.
            canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The bitmap is recycled after compressing, because only the PNG bytes leave this method.
        bitmap.recycle();
        return out.toByteArray();
    }
}
