package nl.dalravan.app

import androidx.appcompat.app.AppCompatActivity
import nl.dalravan.dalravan_android.R

/**
 * Hosts the navigation graph; the fragments share this activity's view models.
 */
class MainActivity : AppCompatActivity(R.layout.activity_main)
