package app.support;

import android.app.Application;
import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

/**
 * Factory for screen view models: AndroidViewModel subclasses get the Application, others are
 * built with their no-argument constructor.
 */
public class ViewModelFactoryHelper {

    public static ViewModelProvider.Factory create(Context context) {
        return ViewModelProvider.AndroidViewModelFactory.getInstance(
                (Application) context.getApplicationContext());
    }
}
