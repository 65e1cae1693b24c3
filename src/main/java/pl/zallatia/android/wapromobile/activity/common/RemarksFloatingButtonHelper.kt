/*
 * Shows a red "Uwagi" pill button with a count badge in the bottom-right corner of a parent
 * RelativeLayout or FrameLayout and, on tap, opens a bottom panel listing recent visit remarks for
 * one customer. The addTo overloads store the parent, margin and optional route detail, then call
 * refresh, which removes any earlier button, loads remarks within the configured day window and
 * builds a new button. When a route detail is set, showRemarksDialog adds an editable field that
 * writes into that route detail on every change, remark blocks that copy their text into the
 * field, and an approve button that adjusts the badge. While the dialog is open the button is
 * hidden, and the panel is lifted above the soft keyboard using window insets and layout
 * callbacks. Companion functions read RemarksViewPlace to decide where remarks are enabled.
 */
package pl.zallatia.android.wapromobile.activity.common

import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Controls.DisplayMeasure

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.WindowCompat

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.Pair
import kotlin.jvm.JvmStatic

import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType

/**
 * Helper do wyświetlania przycisku FAB z uwagami z wizyt w dolnym rogu ekranu.
 * Animowany wysuwany panel z ostatnimi uwagami z wizyt oraz edytowalne pole "Uwagi".
 */
class RemarksFloatingButtonHelper(private val _activity: Activity) {

    /**
     * Pairs loaded by refresh: first is the raw date passed to formatDate, second is the remark
     * text. Null until a refresh gets past its null checks; read by showRemarksDialog and
     * hasRemarks.
     */
    private var _visitRemarks: List<Pair<String, String>>? = null
    /**
     * The button-plus-badge container attached to _parent; refresh detaches it before building a
     * new one, and the dialog toggles its visibility.
     */
    private var _fabContainer: FrameLayout? = null
    /**
     * Kept so the approve button can rewrite the count on the existing badge without rebuilding
     * the button.
     */
    private var _badgeView: TextView? = null
    /**
     * When non-null, the button shows even with zero remarks and the dialog adds the editable
     * field and approve button; its remarks property is overwritten as the user types.
     */
    private var _routeDetail: pl.zallatia.android.wapromobile.entity.route.RouteDetail? = null
    /**
     * Non-null while a dialog is open, which blocks a second one; reset by the dismiss listener.
     */
    private var _currentDialog: android.app.Dialog? = null
    /**
     * Only RelativeLayout and FrameLayout parents get the button attached; with a null parent
     * refresh returns early.
     */
    private var _parent: android.view.ViewGroup? = null
    /**
     * In dp, converted through DisplayMeasure at refresh time; the two-argument addTo keeps
     * whatever value an earlier call set.
     */
    private var _bottomMarginDp: Int = 20
    /**
     * Starts at the loaded remark count on every refresh; the approve button moves it by one,
     * never below zero.
     */
    private var _localRemarkCount: Int = 0

    /**
     * Replaces only the parent; margin and route detail keep values from earlier calls.
     */
    fun addTo(parent: android.view.ViewGroup, customerId: Int?) {
        _parent = parent
        refresh(customerId)
    }

    /**
     * Dodaje FAB z podaną marginesem od dołu (w dp).
     */
    fun addTo(parent: android.view.ViewGroup, customerId: Int?, bottomMarginDp: Int) {
        _parent = parent
        _bottomMarginDp = bottomMarginDp
        refresh(customerId)
    }

    /**
     * Dodaje FAB z RouteDetail — pokazuje editable pole "Uwagi" + uwagi z wizyt + Zatwierdź.
     * Pokazuje FAB nawet gdy brak uwag z wizyt (dla pustego pola do wpisania).
     */
    fun addTo(parent: android.view.ViewGroup, customerId: Int?, bottomMarginDp: Int, routeDetail: pl.zallatia.android.wapromobile.entity.route.RouteDetail?) {
        _parent = parent
        _bottomMarginDp = bottomMarginDp
        // Passing null here clears a route detail set earlier, so the button falls back to showing
        // only when remarks exist.
        _routeDetail = routeDetail
        refresh(customerId)
    }

    /**
     * Odświeża widoczność FAB na podstawie aktualnych danych.
     */
    fun refresh(customerId: Int?) {
        // Usuń stary FAB jesli istnieje
        _fabContainer?.let { container ->
            _parent?.let { parent ->
                parent.removeView(container)
                _fabContainer = null
            }
        }

        // Removal happens before the null checks, so a refresh with a null customerId leaves no
        // button on screen.
        try {
            if (customerId == null || _parent == null)
                return

            // Day window for remarks, with 365 passed to getInteger as the fallback.
            val remarksDays = ParameterManager.getInteger(
                    ParameterType.RemarksDays, 365)

            // A new repository is created on each refresh and queried with the customer, the day
            // window and 10.
            val routeDetailRepository = pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository(null)
            _visitRemarks = routeDetailRepository.getRecentRemarks(customerId, remarksDays, 10)

            // Gdy _routeDetail jest null (np. ekran kontrahenta) — pokaz FAB tylko jesli sa uwagi
            if (_routeDetail == null && (_visitRemarks == null || _visitRemarks!!.isEmpty()))
                // Without a route detail an empty list means no button; with one, the button is
                // built even for zero remarks and the badge reads 0.
                return

            val displayMeasure = DisplayMeasure.getInstance()
            // Gap between the button and the container's right and bottom edges, so the badge
            // placed at END|BOTTOM overlaps the button's corner.
            val marginPx = displayMeasure.scalePixelLength(6)

            // Kontener FAB — przycisk + badge w rogu
            _fabContainer = FrameLayout(_activity).apply {
                clipChildren = false
                clipToPadding = false
            }

            // Przycisk "Uwagi"
            val fabButton = Button(_activity).apply {
                text = "Uwagi"
                setTextColor(Color.WHITE)
                textSize = 12f
                isAllCaps = false
                val hPadding = displayMeasure.scalePixelLength(16)
                val vPadding = displayMeasure.scalePixelLength(10)
                setPadding(hPadding, vPadding, hPadding, vPadding)

                val drawable = GradientDrawable().apply {
                    setColor(Color.parseColor("#D8272F"))
                    cornerRadius = displayMeasure.scalePixelLength(25).toFloat()
                }
                background = drawable
                // Removing the default press animator and elevation keeps the button at zero Z, so
                // the badge added afterwards draws on top of it.
                stateListAnimator = null
                elevation = 0f
            }

            val buttonParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, 0, marginPx, marginPx)
            }
            _fabContainer?.addView(fabButton, buttonParams)

            // Badge — liczba uwag z wizyt
            val remarksCount = _visitRemarks?.size ?: 0
            // Recounted here, so badge changes made by the approve button are lost on the next
            // refresh.
            _localRemarkCount = remarksCount

            _badgeView = TextView(_activity).apply {
                text = _localRemarkCount.toString()
                setTextColor(Color.WHITE)
                textSize = 12f
                setTypeface(null, Typeface.BOLD)
                gravity = Gravity.CENTER
                background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(Color.parseColor("#A8191D")) // darker red
                }
            }

            val badgeSize = displayMeasure.scalePixelLength(24)
            val badgeParams = FrameLayout.LayoutParams(badgeSize, badgeSize).apply {
                // Badge sits in the container's bottom-right corner, offset from the button by
                // marginPx on both axes.
                gravity = Gravity.END or Gravity.BOTTOM
            }
            _fabContainer?.addView(_badgeView, badgeParams)

            // Klik — otwórz panel z uwagami
            fabButton.setOnClickListener {
                showRemarksDialog()
            }

            // Umieść w prawym dolnym rogu
            val rightMargin = displayMeasure.scalePixelLength(20)
            // Right margin is fixed at 20 units; the bottom margin comes from addTo.
            val bottomMargin = displayMeasure.scalePixelLength(_bottomMarginDp)

            // For any other parent type the container is built but never attached, so no button
            // appears.
            if (_parent is RelativeLayout) {
                val containerParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    setMargins(0, 0, rightMargin, bottomMargin)
                }
                (_parent as RelativeLayout).addView(_fabContainer, containerParams)
            } else if (_parent is FrameLayout) {
                val containerParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.END or Gravity.BOTTOM
                    setMargins(0, 0, rightMargin, bottomMargin)
                }
                (_parent as FrameLayout).addView(_fabContainer, containerParams)
            }
        } catch (ex: Exception) {
            // On failure the container may already be assigned yet not attached to the parent.
            ExceptionHandler.handleException(ex)
        }
    }

    /** Czy przycisk jest widoczny (czy są uwagi do wyświetlenia) */
    fun hasRemarks(): Boolean {
        // Reflects only loaded remarks; false before any refresh, and also false when a route
        // detail makes the button show with an empty list.
        return _visitRemarks?.isNotEmpty() == true
    }

    /** Pokaż panel z uwagami */
    fun showPanel() {
        // Opens the panel whether or not the button is attached, using whatever _visitRemarks
        // holds.
        showRemarksDialog()
    }

    /**
     * Parses the first ten characters as yyyy-MM-dd and reformats them as day, short Polish month
     * name and year; a time suffix is dropped. Null gives an empty string, input shorter than ten
     * characters is returned unchanged, and a parse failure returns the ten-character prefix.
     */
    private fun formatDate(rawDate: String?): String {
        if (rawDate == null || rawDate.length < 10)
            return rawDate ?: ""
        val datePart = rawDate.substring(0, 10)
        return try {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = inputFormat.parse(datePart)
            val outputFormat = SimpleDateFormat("d MMM yyyy", Locale("pl"))
            outputFormat.format(date)
        } catch (e: ParseException) {
            datePart
        }
    }

    /**
     * A repeat tap while the dialog is showing is ignored.
     */
    private fun showRemarksDialog() {
        if (_currentDialog != null && _currentDialog?.isShowing == true)
            return

        // Snapshot taken at open time; the approve button compares the field's final state against
        // it to decide whether the badge goes up or down.
        val hasEditable = _routeDetail != null && !_routeDetail!!.remarks.isNullOrEmpty()
        val hasVisitRemarks = !_visitRemarks.isNullOrEmpty()

        try {
            val displayMeasure = DisplayMeasure.getInstance()
            val redColor = Color.parseColor("#D8272F")
            val metrics = _activity.resources.displayMetrics
            // Panel height is 55% of the screen, e.g. 2000 px gives 1100 px.
            val panelHeightPx = (metrics.heightPixels * 0.55f).toInt()
            val paddingPx = displayMeasure.scalePixelLength(20)
            val roundedCornerPx = displayMeasure.scalePixelLength(16)

            // Pobierz dolny inset paska nawigacji
            val navBarsInsets = androidx.core.view.ViewCompat.getRootWindowInsets(_activity.window.decorView)
                    ?.getInsets(androidx.core.view.WindowInsetsCompat.Type.navigationBars())
            // Zero when the decor view has no root insets yet. Used as the panel's bottom padding
            // because the dialog window is laid out behind the system bars.
            val systemBarsBottom = navBarsInsets?.bottom ?: 0

            // Root panel — bialy, zaokraglone gorne rogi, prosto w doł
            val panelLayout = LinearLayout(_activity).apply {
                orientation = LinearLayout.VERTICAL
                background = GradientDrawable().apply {
                    setColor(Color.WHITE)
                    val r = roundedCornerPx.toFloat()
                    // Radii run top-left, top-right, bottom-right, bottom-left as x/y pairs, so
                    // only the top corners are rounded.
                    cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
                }
                setPadding(0, 0, 0, systemBarsBottom)
            }

            // === HEADER: tytul + X ===
            val headerLayout = LinearLayout(_activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(paddingPx, paddingPx, paddingPx, displayMeasure.scalePixelLength(12))
            }

            val titleText = TextView(_activity).apply {
                text = "Uwagi z wizyt"
                textSize = 14f
                setTypeface(null, Typeface.BOLD)
                setTextColor(Color.parseColor("#333333"))
            }
            // Zero width with weight 1 lets the title take the free space and pushes the close
            // glyph to the end.
            headerLayout.addView(titleText, LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1f
            ))

            val closeButton = TextView(_activity).apply {
                text = "\u2715"
                textSize = 16f
                setTextColor(Color.parseColor("#888888"))
                setPadding(paddingPx, 0, 0, 0)
            }
            headerLayout.addView(closeButton, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ))

            panelLayout.addView(headerLayout, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ))

            // Separator
            panelLayout.addView(View(_activity).apply {
                setBackgroundColor(Color.parseColor("#E0E0E0"))
            }, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    displayMeasure.scalePixelLength(1)
            ))

            // === EDITOWALNE POLE "UWAGI" (z RouteDetail) ===
            var editText: EditText? = null
            // The editable section and its separator exist only when a route detail is set.
            if (_routeDetail != null) {
                val editableLayout = LinearLayout(_activity).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(paddingPx, paddingPx, paddingPx, 0)
                }

                // Header "Uwagi" + "Wyczysc"
                val editHeader = LinearLayout(_activity).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                }
                val labelText = TextView(_activity).apply {
                    text = "Uwagi"
                    textSize = 12f
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(Color.parseColor("#333333"))
                }
                editHeader.addView(labelText, LinearLayout.LayoutParams(
                        0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1f))

                val clearLink = TextView(_activity).apply {
                    text = "Wyczy\u015b\u0107"
                    textSize = 10.200001f
                    setTextColor(Color.parseColor("#D8272F"))
                }
                editHeader.addView(clearLink, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT))
                editableLayout.addView(editHeader, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT))

                // EditText
                editText = EditText(_activity).apply {
                    textSize = 12f
                    inputType = android.text.InputType.TYPE_CLASS_TEXT or
                            android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE or
                            android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    minLines = 3
                    maxLines = 5
                    gravity = Gravity.TOP or Gravity.START
                    setBackgroundColor(Color.parseColor("#F5F5F5"))
                    val inputPadding = displayMeasure.scalePixelLength(8)
                    setPadding(inputPadding, inputPadding, inputPadding, inputPadding)
                    if (_routeDetail?.remarks != null)
                        // Set before the watcher is attached, so loading the initial text does not
                        // write back into the route detail.
                        this.setText(_routeDetail!!.remarks)
                }
                // Every edit goes straight into _routeDetail.remarks; closing the dialog without
                // approving keeps the edited text and only skips the badge update.
                editText.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        try {
                            _routeDetail?.remarks = s.toString()
                        } catch (ex: Exception) {
                            ExceptionHandler.handleException(ex)
                        }
                    }
                })
                editableLayout.addView(editText, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topMargin = displayMeasure.scalePixelLength(6)
                })

                // A val copy lets the click lambda use the EditText as non-null, which the
                // captured var editText does not allow.
                val localEditText = editText
                clearLink.setOnClickListener {
                    // Clearing fires the watcher, so the route detail's remarks become an empty
                    // string.
                    localEditText.setText("")
                }

                panelLayout.addView(editableLayout, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ))

                // Separator
                panelLayout.addView(View(_activity).apply {
                    setBackgroundColor(Color.parseColor("#E0E0E0"))
                }, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        displayMeasure.scalePixelLength(1)
                ).apply {
                    topMargin = paddingPx
                })
            }

            // === UWAGI Z WIZYT (scrollowalny) ===
            val scrollView = ScrollView(_activity).apply {
                // Scrollbar stays visible, so a long list looks scrollable.
                isScrollbarFadingEnabled = false
                setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            }

            val remarksLayout = LinearLayout(_activity).apply {
                orientation = LinearLayout.VERTICAL
            }

            if (hasVisitRemarks) {
                for (i in _visitRemarks!!.indices) {
                    // first is the raw date, second the remark text.
                    val (rawDate, text) = _visitRemarks!![i]
                    val date = formatDate(rawDate)

                    // A 12-unit empty spacer goes between blocks, not before the first one.
                    if (i > 0) {
                        remarksLayout.addView(View(_activity), LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                displayMeasure.scalePixelLength(12)
                        ))
                    }

                    val remarkBlock = LinearLayout(_activity).apply {
                        orientation = LinearLayout.VERTICAL
                        val blockPadding = displayMeasure.scalePixelLength(8)
                        setPadding(blockPadding, blockPadding, blockPadding, blockPadding)
                    }

                    val remarkDateText = TextView(_activity).apply {
                        this.text = date
                        textSize = 10.200001f
                        setTypeface(null, Typeface.BOLD)
                        setTextColor(redColor)
                    }
                    remarkBlock.addView(remarkDateText)

                    val remarkTextView = TextView(_activity).apply {
                        this.text = "\u2022 $text"
                        textSize = 12f
                        setTextColor(Color.DKGRAY)
                        setLineSpacing(0f, 1.2f)
                    }
                    remarkBlock.addView(remarkTextView)

                    // Kliknij → skopiuj tresc do EditText
                    if (editText != null) {
                        val bgDrawable = GradientDrawable().apply {
                            setColor(Color.parseColor("#F8F8F8"))
                            cornerRadius = displayMeasure.scalePixelLength(6).toFloat()
                        }
                        remarkBlock.background = bgDrawable
                        remarkBlock.isClickable = true
                        val localText = text
                        val localEditText = editText
                        remarkBlock.setOnClickListener {
                            // Replaces the whole field rather than appending, puts the cursor at
                            // the end, and through the watcher also overwrites the route detail's
                            // remarks.
                            localEditText.setText(localText)
                            localEditText.setSelection(localText.length)
                        }
                    }

                    remarksLayout.addView(remarkBlock, LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ))
                }
            } else {
                val emptyText = TextView(_activity).apply {
                    // Shown in place of the list when there are no remarks, which only happens
                    // when a route detail made the button visible.
                    this.text = _activity.resources.getString(R.string.msgNoRemarksFromRecentVisits)
                    textSize = 12f
                    setTextColor(Color.GRAY)
                    setTypeface(null, Typeface.ITALIC)
                }
                remarksLayout.addView(emptyText, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ))
            }

            scrollView.addView(remarksLayout, FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ))
            // Zero height with weight 1 gives the scroll area whatever panel height the header,
            // editable section and approve button leave over.
            panelLayout.addView(scrollView, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f
            ))

            // === PRZYCISK ZATWIERDZ (z edytowalnym polem) ===
            var approveButton: TextView? = null
            // The approve button and its separator exist only with a route detail, matching the
            // editable field.
            if (_routeDetail != null) {
                panelLayout.addView(View(_activity).apply {
                    setBackgroundColor(Color.parseColor("#E0E0E0"))
                }, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        displayMeasure.scalePixelLength(1)
                ))

                approveButton = TextView(_activity).apply {
                    text = "Zatwierd\u017a"
                    setTextColor(Color.WHITE)
                    textSize = 12f
                    gravity = Gravity.CENTER
                    val approveVPadding = displayMeasure.scalePixelLength(12)
                    setPadding(0, approveVPadding, 0, approveVPadding)
                    background = GradientDrawable().apply {
                        setColor(Color.parseColor("#D8272F"))
                        cornerRadius = displayMeasure.scalePixelLength(8).toFloat()
                    }
                }
                panelLayout.addView(approveButton, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    val approveVPadding = displayMeasure.scalePixelLength(10)
                    setMargins(paddingPx, approveVPadding, paddingPx, paddingPx)
                })
            }

            // Kontener z przezroczystą górną częścią - tap zamyka dialog
            val container = FrameLayout(_activity).apply {
                // The panel has a fixed height at the bottom of a full-screen container; the rest
                // of the container is the transparent area whose tap closes the dialog.
                addView(panelLayout, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        panelHeightPx
                ).apply {
                    gravity = Gravity.BOTTOM
                })
            }

            val dialog = android.app.Dialog(_activity,
                    android.R.style.Theme_Translucent_NoTitleBar)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(container)
            dialog.setCancelable(true)
            // The window fills the screen, so a tap above the panel reaches the container listener
            // below rather than counting as outside the window.
            dialog.setCanceledOnTouchOutside(true)

            // Kliknij w przezroczyste tlo (nad panelem) — zamknij dialog
            container.setOnClickListener {
                // Taps inside the panel never reach this listener, because the panel is made
                // clickable and consumes them.
                dialog.dismiss()
            }

            // Zapobiegaj zamykaniu przy kliknieciu w panel (konsumuj zdarzenie)
            panelLayout.isClickable = true

            // Okno dialogu na cały ekran, bez przyciemnienia, z dopasowaniem do klawiatury
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                // Full-screen, transparent, undimmed window that resizes for the keyboard; with
                // decor fitting turned off, IME and navigation-bar insets are delivered to the
                // views.
                dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
                dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                WindowCompat.setDecorFitsSystemWindows(dialogWindow, false)
            }

            closeButton.setOnClickListener {
                dialog.dismiss()
            }

            // Przesuń panel nad klawiaturę (IME)
            val keyboardAnimDuration = 160L
            // Last target offset; changes under 1 px are ignored so repeated layout passes do not
            // restart the animation.
            var currentKbOffset = 0f
            fun animateToKbOffset(targetY: Float) {
                if (kotlin.math.abs(targetY - currentKbOffset) < 1f) return
                currentKbOffset = targetY
                // Cancels a running animation so the new target replaces it instead of queuing
                // behind it.
                panelLayout.animate().cancel()
                panelLayout.animate()
                        .translationY(targetY)
                        .setDuration(keyboardAnimDuration)
                        .setInterpolator(DecelerateInterpolator())
                        .start()
            }

            // Dodatkowy odstęp między polem edycji a klawiaturą
            val keyboardLiftPadding = displayMeasure.scalePixelLength(12)
            // Written by the insets listener and read by applyKeyboardLift, so the lift uses the
            // latest IME and navigation-bar heights.
            var imeBottom = 0
            var navBottom = 0
            // Held in a variable so the dismiss listener can remove exactly this listener.
            lateinit var globalListener: ViewTreeObserver.OnGlobalLayoutListener
            lateinit var applyKeyboardLift: () -> Unit

            // Estimates keyboard height two ways: screen height minus the visible frame's bottom
            // minus the navigation inset, and the IME inset minus the navigation inset. The larger
            // one counts as a keyboard only above 15% of the screen, e.g. 300 px on a 2000 px
            // screen; otherwise, or without an editable field, the panel returns to offset 0.
            applyKeyboardLift = {
                val screenHeight = container.rootView.height
                if (editText != null && screenHeight > 0) {
                    val visibleFrame = Rect()
                    container.getWindowVisibleDisplayFrame(visibleFrame)
                    val parentKeyboardHeight = screenHeight - visibleFrame.bottom - systemBarsBottom
                    val effectiveKbHeight = Math.max(parentKeyboardHeight, imeBottom - navBottom)
                    if (effectiveKbHeight > screenHeight * 0.15f) {
                        // Podnieś panel tak, by dolna krawędź pola edycji była nad klawiaturą
                        val kbTop = Math.min(visibleFrame.bottom, screenHeight - imeBottom)
                        val loc = IntArray(2)
                        editText.getLocationOnScreen(loc)
                        val editBottom = loc[1] + editText.height
                        // editBottom already includes the current translation, so adding it to
                        // kbTop compares untranslated positions. Example: kbTop 1200, translationY
                        // -100, editBottom 1250 and padding 12 give 1250 - 1100 + 12 = 162, so the
                        // target is -162, putting the field's untranslated bottom of 1350 at 1188.
                        val currentPanelTop = kbTop + panelLayout.translationY.toInt()
                        val overlap = editBottom - currentPanelTop + keyboardLiftPadding
                        // A negative value moves the panel up; with no overlap it returns to its
                        // resting position.
                        animateToKbOffset(if (overlap > 0) -overlap.toFloat() else 0f)
                    } else {
                        animateToKbOffset(0f)
                    }
                } else {
                    animateToKbOffset(0f)
                }
            }

            // Records the IME and navigation-bar insets, recomputes the lift and passes the insets
            // on unconsumed.
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(panelLayout) { _, insets ->
                imeBottom = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.ime()).bottom
                navBottom = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.navigationBars()).bottom
                applyKeyboardLift()
                insets
            }
            // Also recomputes after every layout of the container, so visible-frame changes are
            // picked up without an insets callback.
            globalListener = ViewTreeObserver.OnGlobalLayoutListener {
                applyKeyboardLift()
            }
            container.viewTreeObserver.addOnGlobalLayoutListener(globalListener)

            // Animacja wyslizgiwania od dolu (300ms)
            val slideUp = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f
            ).apply {
                // Slides the panel up from one full panel height below over 300 ms.
                // TranslateAnimation moves only the drawing, so it does not touch the translationY
                // used for the keyboard lift.
                duration = 300L
            }
            panelLayout.startAnimation(slideUp)

            // Set before show; the dismiss listener removes the layout listener, shows the button
            // again and clears this field.
            _currentDialog = dialog
            dialog.setOnDismissListener {
                container.viewTreeObserver.removeOnGlobalLayoutListener(globalListener)
                // Pokaz FAB
                _fabContainer?.visibility = View.VISIBLE
                _currentDialog = null
            }

            // Ukryj FAB gdy dialog otwarty
            _fabContainer?.visibility = View.INVISIBLE

            // Zatwierdz - zaktualizuj badge i zamknij
            if (approveButton != null) {
                // Copies captured by the click lambda; the var editText cannot be smart-cast
                // inside it.
                val localEditText = editText
                val localHasEditable = hasEditable
                approveButton.setOnClickListener {
                    // Compares the field with the state at open time: empty then filled adds 1,
                    // filled then emptied subtracts 1 with a floor of 0, and anything else leaves
                    // the count alone. Example: badge 3, field empty at open, text typed and
                    // approved gives 4.
                    val hasContent = localEditText?.text?.toString()?.isNotEmpty() == true
                    // +1 jesli nowa tresc, -1 jesli tresc usunieto
                    if (!localHasEditable && hasContent) {
                        _localRemarkCount++
                    } else if (localHasEditable && !hasContent) {
                        _localRemarkCount = Math.max(0, _localRemarkCount - 1)
                    }
                    // Only the badge text changes; the remark list and _visitRemarks are not
                    // reloaded.
                    _badgeView?.text = _localRemarkCount.toString()

                    dialog.dismiss()
                }
            }

            // Shown last, after the listeners, the animation and the button hiding are set up.
            dialog.show()
        } catch (ex: Exception) {
            ExceptionHandler.handleException(ex)
        }
    }

    companion object {
        /**
         * Czy uwagi maja byc widoczne na ekranie wizyty.
         * RemarksViewPlace: 2 lub 4
         */
        @JvmStatic
        fun isEnabledForVisit(): Boolean {
            // With no value set, the fallback 1 enables neither screen. Value 2 enables the visit
            // screen, 3 the customer screen, and 4 both.
            val place = ParameterManager.getInteger(
                    ParameterType.RemarksViewPlace, 1)
            return place == 2 || place == 4
        }

        /** Czy uwagi maja byc widoczne na ekranie kontrahenta. Patrz: RemarksViewPlace */
        @JvmStatic
        fun isEnabledForCustomer(): Boolean {
            // Same parameter and fallback as isEnabledForVisit; only 3 and 4 enable the customer
            // screen.
            val place = ParameterManager.getInteger(
                    ParameterType.RemarksViewPlace, 1)
            return place == 3 || place == 4
        }
    }
}
