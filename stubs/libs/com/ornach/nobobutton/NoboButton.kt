// Stand-in for the NoboButton library's button: a plain button showing its android:text.
package com.ornach.nobobutton

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

class NoboButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs)
