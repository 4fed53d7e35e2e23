/*
 * Keeps the row layout id that it passes to ArrayAdapter in a protected field for subclasses, and
 * leaves getView abstract so that each subclass must build its own rows.
 */
package evrovex.com.smartwatchbs.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public abstract class OptimizedArrayAdapter<T> extends ArrayAdapter<T> {
    protected int resource;

    public OptimizedArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    @NonNull
    public abstract View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent);
}
