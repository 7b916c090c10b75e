/*
 * Gives typed access to the lineup list layout. inflate builds it without a parent, and the
 * private constructor resolves each child by id once, throwing a NullPointerException if an id is
 * absent.
 */
package nl.dalravan.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import nl.dalravan.dalravan_android.R

/**
 * View binding of fragment_lineup_list.xml, written by hand in the shape the Android Gradle
 * plugin generates.
 */
class FragmentLineupListBinding private constructor(val root: View) {
    val viewToolbar: MaterialToolbar = root.findViewById(R.id.viewToolbar)
    val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    val emptyView: TextView = root.findViewById(R.id.emptyView)
    val shareButton: MaterialButton = root.findViewById(R.id.shareButton)
    val clearButton: MaterialButton = root.findViewById(R.id.clearButton)

    companion object {
        // The root comes back detached, so the caller must add it to a container.
        fun inflate(inflater: LayoutInflater): FragmentLineupListBinding =
            FragmentLineupListBinding(inflater.inflate(R.layout.fragment_lineup_list, null, false))
    }
}
