package com.camera.beautycameraplus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The text editor that a frame's text card opens for a result. Done returns "Text", "Color" (0 when
 * no colour was chosen) and "Font" (a font family name, left out when none was chosen).
 */
public class TextFormatActivity extends AppCompatActivity {

    EditText textInput;
    int textColor = 0;
    String font = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_format);
        textInput = (EditText) findViewById(R.id.text_input);

        // Each colour button holds its colour in its tag; the text field previews the choice.
        View.OnClickListener colorListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textColor = Color.parseColor((String) v.getTag());
                textInput.setTextColor(textColor);
            }
        };
        findViewById(R.id.color_black).setOnClickListener(colorListener);
        findViewById(R.id.color_red).setOnClickListener(colorListener);
        findViewById(R.id.color_blue).setOnClickListener(colorListener);

        // Each font button holds a family name the device has in its tag.
        View.OnClickListener fontListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                font = (String) v.getTag();
                textInput.setTypeface(Typeface.create(font, Typeface.NORMAL));
            }
        };
        findViewById(R.id.font_sans).setOnClickListener(fontListener);
        findViewById(R.id.font_serif).setOnClickListener(fontListener);
        findViewById(R.id.font_mono).setOnClickListener(fontListener);

        findViewById(R.id.text_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textInput.getText().toString();
                if (text.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter some text", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent result = new Intent();
                result.putExtra("Text", text);
                result.putExtra("Color", textColor);
                if (font != null) {
                    result.putExtra("Font", font);
                }
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }
}
