/*
 * Shows wallpaper thumbnails in a RecyclerView from four parallel string lists, where index i of
 * each list describes the same wallpaper and imagesUrls sets the row count. TAG picks the row
 * layout when views are created and, when it equals FAVOURIT, lets a long press open a delete
 * confirmation. Binding colours a spinner from the theme preference, shows it while Picasso loads
 * the thumbnail and hides it when the load succeeds or fails. A tap sends TAG, all four lists and
 * the row's position to ViewpagerActivity. Confirming a delete removes the database row keyed by
 * the URL and the same index from every list.
 */
package colection.wallpaper.hd.backgrounds.live.uhd.high.quality.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v7.app.AlertDialog
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.R
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.ViewpagerActivity
import colection.wallpaper.hd.backgrounds.live.uhd.high.quality.utils.DataBase

import com.squareup.picasso.Picasso
import com.victor.loading.rotate.RotateLoading

import java.util.ArrayList

class HomeWallpaperFragmentSecAdapter(context: Context, TAG:String, thumburl: ArrayList<String>, imagesAouther: ArrayList<String>, imagesUrls: ArrayList<String>, imagesName: ArrayList<String>) : RecyclerView.Adapter<HomeWallpaperFragmentSecAdapter.DataHolder>() {

    /**
     * Thumbnail URLs loaded per row; the list must have at least as many entries as imagesUrls,
     * because binding indexes it by position.
     */
    internal var thumburl = ArrayList<String>()
    internal var imagesAouther = ArrayList<String>()
    internal var imagesName = ArrayList<String>()
    internal var imagesUrls = ArrayList<String>()
    internal var context: Context
    /**
     * Compared with "HomeFragement" to pick the layout and with "FAVOURIT" to allow deletion; any
     * other value, null included, takes the sized grid layout with no deletion.
     */
    internal var TAG: String? = ""

    init {
        this.context = context
        this.imagesAouther.clear()
        this.imagesUrls.clear()
        this.imagesName.clear()
        this.thumburl.clear()

        // These assignments keep the caller's own list objects, not copies, so removals made by
        // the delete dialog also change the lists the caller holds.
        this.thumburl = thumburl
        this.imagesAouther = imagesAouther
        this.imagesUrls = imagesUrls
        this.imagesName = imagesName

        this.TAG=TAG
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeWallpaperFragmentSecAdapter.DataHolder {

        // Only the exact string HomeFragement takes this branch, where the item keeps the size its
        // own layout gives it.
        if(TAG.equals("HomeFragement")) {

            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_home_fragement_image, parent, false)
            return NormalRow(v)

        }else {

            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_image_with_text, parent, false)

            // Cell size comes from the parent's measured size with integer division: a parent 1600
            // px tall gives rows 400 px high, and one 1080 px wide with a resource value of 3
            // gives cells 360 px wide. If the parent has not been measured yet, both come out 0.
            val height = parent.measuredHeight / 4
            val width = parent.measuredWidth / context.resources.getInteger(R.integer.grid_view_item_number)

            v.layoutParams = RecyclerView.LayoutParams(width, height)

            return NormalRow(v)
        }
    }



    /**
     * Both branches bind the same way; they differ only in the layout chosen in
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(viewHolder: HomeWallpaperFragmentSecAdapter.DataHolder, position: Int) {

        if(TAG.equals("HomeFragement")) {

            val genericViewHolder = viewHolder as NormalRow


            // ThemePrefrences is read as a string defaulting to "0"; values "1" to "4" each set
            // one spinner colour, and any other value leaves the spinner's current colour.
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "1") {
                genericViewHolder.rotateLoading!!.setLoadingColor(Color.parseColor("#E91E63"))
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "2") {
                genericViewHolder.rotateLoading!!.setLoadingColor(Color.parseColor("#4CAF50"))
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "3") {
                genericViewHolder.rotateLoading!!.setLoadingColor(Color.parseColor("#F44336"))
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "4") {
                genericViewHolder.rotateLoading!!.setLoadingColor(Color.parseColor("#795548"))
            }


            // The spinner is shown before the load starts so it stays visible until Picasso's
            // callback hides it; a recycled holder arrives with it hidden by its previous load.
            genericViewHolder.rotateLoading!!.setVisibility(View.VISIBLE)
            genericViewHolder.rotateLoading!!.start()

            // Loads the thumbnail at the same index, cropped to fill the ImageView, and shows the
            // launcher icon if the load fails.
            Picasso.with(viewHolder.itemView.context)
                    .load(thumburl[position])
                    .fit()
                    .centerCrop()
                    .error(R.mipmap.ic_launcher)
                    .fit()
                    .into(genericViewHolder.imageView, object : com.squareup.picasso.Callback {

                        // Success and failure both hide and stop the spinner, so a failed load
                        // does not leave it spinning.
                        override fun onSuccess() {
                            if (genericViewHolder.rotateLoading != null) {
                                genericViewHolder.rotateLoading!!.setVisibility(View.GONE)
                                genericViewHolder.rotateLoading!!.stop()
                            }
                        }

                        override fun onError() {
                            if (genericViewHolder.rotateLoading != null) {
                                genericViewHolder.rotateLoading!!.setVisibility(View.GONE)
                                genericViewHolder.rotateLoading!!.stop()
                            }
                        }
                    })

            // Author and name lists may be empty, in which case the text views keep the layout's
            // text; when not empty they need an entry at every position.
            if (!imagesAouther.isEmpty()) {
                genericViewHolder.authorTextView.text = imagesAouther[position]
                genericViewHolder.authorTextView.ellipsize = TextUtils.TruncateAt.END
            }
            if (!imagesName.isEmpty()) {
                genericViewHolder.nameTextView.text = imagesName[position]
                genericViewHolder.nameTextView.ellipsize = TextUtils.TruncateAt.END
            }

            // Passes whole lists rather than one item so ViewpagerActivity can page from the
            // tapped wallpaper; adapterPosition is read at click time, so it reflects removals
            // made after binding.
            genericViewHolder.itemView.setOnClickListener { view ->
                val context = view.context
                val intent = Intent(context, ViewpagerActivity::class.java)
                intent.putExtra("TAG", TAG)
                intent.putStringArrayListExtra("thumbUrl", thumburl)
                intent.putStringArrayListExtra("adopterImagesAouther", imagesAouther)
                intent.putStringArrayListExtra("adopterImagesUrls", imagesUrls)
                intent.putStringArrayListExtra("adopterImagesName", imagesName)
                intent.putExtra("imagePosition", genericViewHolder.adapterPosition)
                view.context.startActivity(intent)
            }


            // a long press on a favourite offers to delete it
            genericViewHolder.itemView.setOnLongClickListener { view ->

                if (TAG.equals("FAVOURIT")) {
                    // Returning true consumes the long press; for other tags false lets it pass on
                    // to other handlers.
                    showDeleteDialog(view, genericViewHolder.adapterPosition)
                    return@setOnLongClickListener true
                }
                return@setOnLongClickListener false
            }


        }else{

            // Grid rows bind exactly like home rows; only their size was set differently when the
            // view was created.
            val genericViewHolder = viewHolder as NormalRow


            if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "1") {
                genericViewHolder.rotateLoading!!.setLoadingColor(Color.parseColor("#E91E63"))
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "2") {
                genericViewHolder.rotateLoading!!.setLoadingColor(Color.parseColor("#4CAF50"))
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "3") {
                genericViewHolder.rotateLoading!!.setLoadingColor(Color.parseColor("#F44336"))
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("ThemePrefrences", "0") == "4") {
                genericViewHolder.rotateLoading!!.setLoadingColor(Color.parseColor("#795548"))
            }


            // Same spinner and Picasso sequence as the home branch, with the same callbacks hiding
            // the spinner.
            genericViewHolder.rotateLoading!!.setVisibility(View.VISIBLE)
            genericViewHolder.rotateLoading!!.start()

            Picasso.with(viewHolder.itemView.context)
                    .load(thumburl[position])
                    .fit()
                    .centerCrop()
                    .error(R.mipmap.ic_launcher)
                    .fit()
                    .into(genericViewHolder.imageView, object : com.squareup.picasso.Callback {

                        override fun onSuccess() {
                            if (genericViewHolder.rotateLoading != null) {
                                genericViewHolder.rotateLoading!!.setVisibility(View.GONE)
                                genericViewHolder.rotateLoading!!.stop()
                            }
                        }

                        override fun onError() {
                            if (genericViewHolder.rotateLoading != null) {
                                genericViewHolder.rotateLoading!!.setVisibility(View.GONE)
                                genericViewHolder.rotateLoading!!.stop()
                            }
                        }
                    })

            if (!imagesAouther.isEmpty()) {
                genericViewHolder.authorTextView.text = imagesAouther[position]
                genericViewHolder.authorTextView.ellipsize = TextUtils.TruncateAt.END
            }
            if (!imagesName.isEmpty()) {
                genericViewHolder.nameTextView.text = imagesName[position]
                genericViewHolder.nameTextView.ellipsize = TextUtils.TruncateAt.END
            }

            genericViewHolder.itemView.setOnClickListener { view ->
                val context = view.context
                val intent = Intent(context, ViewpagerActivity::class.java)
                intent.putExtra("TAG", TAG)
                intent.putStringArrayListExtra("thumbUrl", thumburl)
                intent.putStringArrayListExtra("adopterImagesAouther", imagesAouther)
                intent.putStringArrayListExtra("adopterImagesUrls", imagesUrls)
                intent.putStringArrayListExtra("adopterImagesName", imagesName)
                intent.putExtra("imagePosition", genericViewHolder.adapterPosition)
                view.context.startActivity(intent)
            }


            // a long press on a favourite offers to delete it
            genericViewHolder.itemView.setOnLongClickListener { view ->

                if (TAG.equals("FAVOURIT")) {
                    showDeleteDialog(view, genericViewHolder.adapterPosition)
                    return@setOnLongClickListener true
                }
                return@setOnLongClickListener false
            }

        }


    }



    /**
     * imagesUrls alone sets the count, so the other non-empty lists are indexed up to this size
     * during binding.
     */
    override fun getItemCount(): Int {
        return imagesUrls.size
    }



    /**
     * Both row layouts must contain all four view ids, since both branches create and cast to this
     * holder; rotateLoading is declared nullable but binding dereferences it with !!.
     */
    inner  class  NormalRow(itemView: View) : DataHolder(itemView){

        var rotateLoading: RotateLoading?
        var imageView: ImageView
        var nameTextView: TextView
        var authorTextView: TextView



        init {
            this.rotateLoading = itemView.findViewById(R.id.rotateloading);
            this.imageView = itemView.findViewById(R.id.my_image_view)
            this.nameTextView = itemView.findViewById(R.id.nameTextView)
            this.authorTextView = itemView.findViewById(R.id.authorTextView)
        }



    }



    /**
     * Base holder type the adapter is declared with; onBindViewHolder casts every holder to
     * NormalRow.
     */
    open class DataHolder(v: View) : RecyclerView.ViewHolder(v)


    /**
     * A single view type lets RecyclerView reuse any recycled row for any position.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }


    /**
     * position is the adapter position captured at the long press. With setCancelable(false) the
     * dialog closes only through its Yes or No button, and only Yes changes the database or the
     * lists.
     */
    fun showDeleteDialog(view: View, position: Int) {

        val alertdialogbuilder: AlertDialog.Builder
        // Android N and later use the two-argument Html.fromHtml with legacy mode; older versions
        // use the one-argument form. Both branches otherwise build the same dialog.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {

            alertdialogbuilder = AlertDialog.Builder(view.rootView.context)
                .setTitle(Html.fromHtml("<font color=" + view.resources.getColor(R.color.dialogButtonColor) + ">Delete</font>", Html.FROM_HTML_MODE_LEGACY))
            .setMessage("Are you sure you want to Delete.")
            .setCancelable(false)
            .setPositiveButton("Yes") { di, i ->

                DataBase(view.context).deleteContact(imagesUrls.get(position))
                // Deletes the database row keyed by this URL before the lists shrink together, then
                // notifies the removal so the count RecyclerView reads next matches getItemCount.
                imagesUrls.removeAt(position)
                thumburl.removeAt(position)
                imagesAouther.removeAt(position)
                imagesName.removeAt(position)
                 notifyItemRemoved(position)

            }
            .setNegativeButton("No") { di, i -> di.cancel() }
         } else{
            alertdialogbuilder = AlertDialog.Builder(view.rootView.context)
                    .setTitle(Html.fromHtml("<font color=" + view.resources.getColor(R.color.dialogButtonColor) + ">Delete</font>"))
                    .setMessage("Are you sure you want to Delete.")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { di, i ->

                        DataBase(view.context).deleteContact(imagesUrls.get(position))
                        // Same order as the branch above: the URL is read for the database delete
                        // before imagesUrls shrinks, then every list loses the same index so they
                        // stay aligned.
                        imagesUrls.removeAt(position)
                        thumburl.removeAt(position)
                        imagesAouther.removeAt(position)
                        imagesName.removeAt(position)
                        notifyItemRemoved(position)

                    }
                    .setNegativeButton("No") { di, i -> di.cancel() }
        }
            // Button tinting waits for the show listener because getButton returns the dialog's
            // buttons only once the dialog has been shown.
            val alertDialog = alertdialogbuilder.create()
            alertDialog.setOnShowListener {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(view.resources.getColor(R.color.dialogButtonColor))
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(view.resources.getColor(R.color.dialogButtonColor))
            }
            alertDialog.show()

    }


}
