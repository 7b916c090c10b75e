/*
 * Tests the lineup list after two likes: row contents, dragging to reorder, swiping to delete with
 * its red strip, sharing, and clearing through a confirmation dialog.
 */
package nl.dalravan.app

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import nl.dalravan.app.fragments.LineupCreatorFragment
import nl.dalravan.app.fragments.LineupListFragment
import nl.dalravan.app_core.models.Artist
import nl.dalravan.dalravan_android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

class LineupListTest : AppTestBase() {
    /**
     * The lineup as stored after the two likes, in stored order.
     */
    private lateinit var liked: List<Artist>

    private fun openWithTwoLiked() {
        start()
        answer(R.id.yesButton)
        answer(R.id.yesButton)
        liked = storage().data.value.lineup
        assertEquals(activity.getString(R.string.lineup_button, 2), text(R.id.lineupButton))
        click(R.id.lineupButton)
        waitUntil { fragment() is LineupListFragment && rows().size == 2 }
    }

    private fun rows(): List<View> = view<RecyclerView>(R.id.recyclerView).let { list -> (0 until list.childCount).map(list::getChildAt) }

    /**
     * Sorted by top, because the RecyclerView's child order need not match the order on screen.
     */
    private fun row(position: Int) = rows().sortedBy { it.top }[position]

    /**
     * Coordinates are given in the RecyclerView's own space.
     */
    private fun touch(action: Int, x: Float, y: Float, wait: Long = 20) = touch(view(R.id.recyclerView), action, x, y, wait)

    @Test
    fun openShowsTheLikedArtistsAndGoesBack() {
        openWithTwoLiked()
        liked.forEachIndexed { i, artist ->
            assertEquals(artist.name, row(i).findViewById<android.widget.TextView>(R.id.titleView)!!.text)
            assertEquals(artist.genreString, row(i).findViewById<android.widget.TextView>(R.id.genreView)!!.text)
        }
        navigateUp()
        waitUntil { fragment() is LineupCreatorFragment }
    }

    @Test
    fun draggingARowDownMovesIt() {
        openWithTwoLiked()
        val row = row(0)
        // The 700 ms hold before any move is long enough for a long press to start the drag.
        touch(MotionEvent.ACTION_DOWN, 10f, row.height / 2f, wait = 700)
        // Moves the finger from half a row height to two row heights in steps of 0.15 rows; with
        // 100 px rows, y runs 65, 80 … 200.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, 10f, row.height * (0.5f + 0.15f * step))
        touch(MotionEvent.ACTION_UP, 10f, row.height * 2f)
        // Dragging the first row below the second swaps the two stored artists.
        waitUntil { storage().data.value.lineup == liked.reversed() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun swipingARowLeftDrawsTheDeleteStripAndRemovesIt() {
        openWithTwoLiked()
        val row = row(0)
        val y = row.height / 2f
        touch(MotionEvent.ACTION_DOWN, row.width - 10f, y)
        // Swipes from 10 px inside the right edge leftwards by 40 % of the row width, without
        // lifting the finger.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, row.width * (1 - 0.04f * step) - 10f, y)
        val frame = Bitmap.createBitmap(row.width, row.height * 2, Bitmap.Config.ARGB_8888)
        view<RecyclerView>(R.id.recyclerView).draw(Canvas(frame))
        // Mid-swipe, the pixel near the row's top-right corner is the GigRed strip, and the point
        // half a row height in from the right edge, at mid-height, is white.
        assertEquals(activity.getColor(R.color.GigRed), frame.getPixel(row.width - 3, 3))
        assertEquals(Color.WHITE, frame.getPixel(row.width - row.height / 2, row.height / 2))
        for (step in 1..5) touch(MotionEvent.ACTION_MOVE, row.width * (0.6f - 0.1f * step), y)
        // Moving on to 10 % of the width and lifting at x 0 carries the swipe far enough to delete
        // the row.
        touch(MotionEvent.ACTION_UP, 0f, y)
        waitUntil { storage().data.value.lineup == liked.drop(1) }
    }

    @Test
    fun shareSendsTheLineup() {
        openWithTwoLiked()
        click(R.id.shareButton)
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(
            activity.getString(R.string.share_message_lineup) + "\n\n" + liked.joinToString("\n\n") { "${it.name}\n${it.url}" },
            send.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun clearAsksFirstAndEmptiesTheLineupOnOk() {
        openWithTwoLiked()
        click(R.id.clearButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        // The neutral button only closes the dialog, so the lineup must be unchanged.
        idle(100)
        assertEquals(liked, storage().data.value.lineup)
        click(R.id.clearButton)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming clears the lineup and leaves the list for the card screen.
        waitUntil { fragment() is LineupCreatorFragment }
        assertEquals(emptyList<Artist>(), storage().data.value.lineup)
        click(R.id.lineupButton)
        waitUntil { fragment() is LineupListFragment }
        // With an empty lineup, the list shows its empty text and hides sharing.
        assertEquals(View.VISIBLE, view<View>(R.id.emptyView).visibility)
        assertEquals(View.GONE, view<View>(R.id.shareButton).visibility)
    }
}
