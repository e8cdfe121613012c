package com.torvarix;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/** A grid of the app's emoji (a short plain list, drawn by the system's font); a tap picks one. */
public class EmojiPicker extends GridView {
    /**
     * Index-matched with NAMES: NAMES[i] names EMOJI[i], so the two arrays must change together.
     */
    public static final String[] EMOJI = {"😀", "😂", "😍", "😢", "😡", "👍", "🙏", "🎉", "❤️", "🔥", "☀️", "⭐"};
    /** The emoji's names, which the emoji search looks in. */
    public static final String[] NAMES = {"grinning face", "face with tears of joy", "heart eyes", "crying face", "angry face",
            "thumbs up", "folded hands", "party popper", "red heart", "fire", "sun", "star"};

    /** Hears which emoji was picked. */
    public interface Listener {
        void onEmojiPicked(String emoji);
    }

    public EmojiPicker(Context context, Listener listener) {
        super(context);
        // Twelve emoji in six columns make two rows.
        setNumColumns(6);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, EMOJI));
        // The adapter holds EMOJI itself, so the position indexes it directly.
        setOnItemClickListener((parent, view, position, id) -> listener.onEmojiPicked(EMOJI[position]));
    }
}
