/*
 * Callback that reports a click on action text, with a position and a product id.
 */
package pl.zallatia.android.opt.presentation.control

interface OnActionTextClickListener {
    @Throws(Exception::class)
    fun onActionTextClick(sourcePosition: Int, surceProductId: Int)
}
