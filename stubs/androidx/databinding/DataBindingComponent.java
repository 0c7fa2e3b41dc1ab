// Stand-in for the unserved androidx.databinding runtime: the component handed to bindings (this app declares no binding adapters on it).
package androidx.databinding;

public interface DataBindingComponent {
}
