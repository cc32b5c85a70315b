package androidx.databinding;

/**
 * The component interface that the data binding compiler generates for an app. This app's layouts
 * use no binding adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
