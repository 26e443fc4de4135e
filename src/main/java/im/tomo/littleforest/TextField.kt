/*
 * Wraps an Android EditText in a UIView, giving a single-line, centred, heavy-weight text entry
 * inside the custom view tree. init configures the EditText once, layoutSubviews sizes it by hand,
 * each edit is reported through changed, and putAway drops focus and hides the keyboard.
 */
package im.tomo.littleforest

import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class TextField(private val size: Double, hint: String, max: Int = 40, name: Boolean = true) : UIView() {
    val edit = EditText(App.act)
    var changed: (() -> Unit)? = null
    var text: String
        get() = edit.text.toString()
        set(v) {
            // Moves the cursor to the end; setText also fires the watcher, so changed runs here
            // too.
            edit.setText(v)
            edit.setSelection(edit.text.length)
        }

    init {
        edit.background = null
        edit.setPadding(0, 0, 0, 0)
        edit.gravity = Gravity.CENTER
        edit.setSingleLine(true)
        // size is multiplied by App.s and applied as raw pixels.
        edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (size * App.s).toFloat())
        edit.typeface = Font.face(Weight.heavy)
        edit.setTextColor(C.ink.argb)
        edit.setHintTextColor(C.ink.withAlphaComponent(0.4).argb)
        edit.hint = hint
        // name selects person-name input, otherwise the caps-characters flag; suggestions are off
        // either way.
        edit.inputType = (if (name) InputType.TYPE_TEXT_VARIATION_PERSON_NAME else InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS) or
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_CLASS_TEXT
        edit.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_DONE
        // Caps the content at max characters.
        edit.filters = arrayOf(InputFilter.LengthFilter(max))
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { changed?.invoke() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // textCursorDrawable exists only from API 29, so older devices keep the default cursor;
        // this one is red and 3·App.s wide.
        if (Build.VERSION.SDK_INT >= 29) edit.textCursorDrawable = GradientDrawable().apply {
            setColor(C.red.argb)
            setSize((3 * App.s).toInt(), 0)
        }
        addView(edit)
    }

    override fun layoutSubviews() {
        val px = (size * App.s).toFloat()
        // The size is set again only when the scaled pixel value has changed since the last pass.
        if (edit.textSize != px) edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        // The EditText is measured and laid out at exactly this view's width and height.
        edit.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        edit.layout(0, 0, width, height)
    }

    fun putAway() {
        // Clearing focus removes the cursor; InputMethodManager then hides the soft keyboard for
        // this field's window.
        edit.clearFocus()
        keyboard.hideSoftInputFromWindow(edit.windowToken, 0)
    }

    private val keyboard get() = App.act.getSystemService(InputMethodManager::class.java)!!
}
