/*
 * Shows the user's artist lineup as a vertical list that can be reordered by dragging, trimmed by
 * swiping left, opened per artist, shared as text or cleared after confirmation. Every edit is
 * sent to LineupCreatorViewModel. The fragment redraws only when lineupLiveData emits: it switches
 * between the list and the empty view and submits the new list to LineupAdapter. The swipe
 * callback paints a coloured background and trash icon behind the row, using drawables loaded in
 * onResume. The view binding exists only between onCreateView and onDestroyView.
 */
package nl.dalravan.app.fragments

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import kotlin.math.roundToInt

import nl.dalravan.app.databinding.FragmentLineupListBinding
import nl.dalravan.app_core.models.Artist
import nl.dalravan.app_core.viewModels.LineupCreatorViewModel
import nl.dalravan.dalravan_android.R

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class LineupListFragment: Fragment() {
    /**
     * Obtained through Koin's sharedViewModel, so it is scoped to the host activity and the lineup
     * is shared with other screens using the same view model.
     */
    private val lineupCreatorVM: LineupCreatorViewModel by sharedViewModel()

    /**
     * A row tap navigates to the artist screen, passing the artist's id as a Long under the key
     * "artistId".
     */
    private val adapter = LineupAdapter { artist ->
        findNavController().navigate(R.id.toArtist, Bundle().apply { putLong("artistId", artist.id) })
    }

    /**
     * Both drawables stay null until onResume; the safe calls in onChildDraw then simply draw
     * nothing.
     */
    private var deleteIcon: Drawable? = null
    private var deleteBg: Drawable? = null

    // Drag up/down to reorder, swipe left to delete
    private val itemTouchHelper = ItemTouchHelper(object :
            ItemTouchHelper.SimpleCallback(ItemTouchHelper.DOWN or ItemTouchHelper.UP, ItemTouchHelper.LEFT) {
        // Draws behind a left-swiped row a background as wide as the swipe distance, for example
        // from 780 to 1080 when the row's right edge is 1080 and dX is -300.
        override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
        ) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)

            // do the delete highlight stuff
            val v = viewHolder.itemView
            val height = v.height
            // The icon is vertically centred, and its right inset reuses the same margin: a 120 px
            // row with a 48 px icon gives a 36 px margin, so the icon spans right-84 to right-36.
            val iconMargin = (height - (deleteIcon?.intrinsicHeight ?: 0)) / 2
            val iconTop = v.top + (v.height  - (deleteIcon?.intrinsicHeight ?: 0)) / 2

            if (dX < 0) {
                deleteBg?.setBounds(v.right + dX.roundToInt(), v.top, v.right, v.bottom)
                deleteIcon?.setBounds(
                        (v.right - iconMargin - (deleteIcon?.intrinsicWidth ?: 0)),
                        iconTop,
                        (v.right - iconMargin),
                        iconTop + (deleteIcon?.intrinsicHeight ?: 0)
                )
            } else {
                // With no leftward offset, for example while dragging, zero bounds keep bounds
                // from an earlier swipe from being drawn.
                deleteBg?.setBounds(0, 0, 0, 0)
                deleteIcon?.setBounds(0, 0, 0, 0)
            }

            deleteBg?.draw(c)
            deleteIcon?.draw(c)
        }

        override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
        ): Boolean {
            // Only the view model is told about the move; the list on screen changes when the
            // updated lineup is observed and submitted. Returning true accepts the move.
            lineupCreatorVM.moveArtist(
                    viewHolder.bindingAdapterPosition,
                    target.bindingAdapterPosition
            )
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
            // The artist is read from the adapter's current list at the swiped position, and the
            // row disappears once the shrunken lineup is observed.
            lineupCreatorVM.removeArtist(adapter.currentList[viewHolder.bindingAdapterPosition])
        }
    })

    private var binding: FragmentLineupListBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = FragmentLineupListBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the fragment from holding views after they are destroyed.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            deleteIcon = ContextCompat.getDrawable(it, R.drawable.ic_trash)
            deleteBg = ColorDrawable(ContextCompat.getColor(it, R.color.GigRed))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without an inflated binding there is nothing to set up.
        val binding = this.binding ?: return

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this.context, RecyclerView.VERTICAL, false)
        binding.recyclerView.setHasFixedSize(true)

        itemTouchHelper.attachToRecyclerView(binding.recyclerView)

        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and resume with a
        // new view.
        lineupCreatorVM.lineupLiveData.observe(viewLifecycleOwner, Observer {
            if(it.count() > 0){
                binding.recyclerView.visibility = View.VISIBLE
                binding.emptyView.visibility = View.GONE
                binding.shareButton.visibility = View.VISIBLE
            } else {
                binding.recyclerView.visibility = View.GONE
                binding.emptyView.visibility = View.VISIBLE
                binding.shareButton.visibility = View.GONE
            }

            adapter.submitList(it)

            // The listener is replaced on every emission so the shared text always uses the latest
            // list: the share_message_lineup text, a blank line, then each artist's name with its
            // url on the next line, with artists separated by blank lines.
            binding.shareButton.setOnClickListener { _ ->
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                        Intent.EXTRA_SUBJECT,
                        getString(R.string.share_subject)
                )
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        getString(R.string.share_message_lineup)
                                + "\n\n" + it.joinToString(
                                separator = "\n\n",
                                transform = { artist -> "${artist.name}\n${artist.url}" }
                        )
                )
                startActivity(Intent.createChooser(intent, getString(R.string.share_chooser)))
            }
        })

        binding.clearButton.setOnClickListener {
            // Only the positive button clears the lineup and leaves the screen; the neutral button
            // just closes the dialog.
            val dialogClickListener = DialogInterface.OnClickListener { _, which ->
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    lineupCreatorVM.reset()
                    findNavController().popBackStack()
                }
            }

            context?.let {
                MaterialAlertDialogBuilder(it)
                        .setMessage(R.string.lineup_delete_confirm)
                        .setPositiveButton(R.string.lineup_delete_ok, dialogClickListener)
                        .setNeutralButton(R.string.lineup_delete_cancel, dialogClickListener)
                        .show()
            }
        }

        binding.viewToolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
        }
    }

    /**
     * Diffs lists with Artist.diffCallback by default. onBindViewHolder casts to LineupVH because
     * onCreateViewHolder creates only that holder type.
     */
    class LineupAdapter(
            diffCallback: DiffUtil.ItemCallback<Artist> = Artist.diffCallback,
            val onClickListener: (Artist) -> Unit = {}

    ): ListAdapter<Artist, RecyclerView.ViewHolder>(diffCallback) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                LineupVH(parent, onClickListener = onClickListener)

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as LineupVH).bindItem(getItem(position))
        }
    }
}
