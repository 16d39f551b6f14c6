package com.garlevan.videomaker.ui.activity

import androidx.appcompat.app.AppCompatActivity

/** Base of the app's AppCompat screens. */
abstract class BaseCompatActivity : AppCompatActivity()
