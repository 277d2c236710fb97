package com.alvivio.ui

import androidx.appcompat.app.AppCompatActivity

/**
 * The activity every screen extends; SilaUtils casts to it for its fragment manager.
 */
open class BaseActivity : AppCompatActivity()
