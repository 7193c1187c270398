package org.melriria.game.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import org.melriria.game.R;

/**
 * Picks the hole to add to a round being edited: a grid of the numbers 1 to "max_holes"; the one
 * tapped goes back as "hole_selected".
 */
public class AddHole extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_select_hole);
        int maxHoles = getIntent().getIntExtra("max_holes", 18);
        String[] holes = new String[Math.max(maxHoles, 0)];
        for (int i = 0; i < holes.length; i++) {
            holes[i] = String.valueOf(i + 1);
        }
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, holes));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra("hole_selected", position + 1));
            finish();
        });
        setContentView(grid);
    }
}
