package kotlinx.android.synthetic.main.fragment_address_onboard.view

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.alvivio.R

/** The views of fragment_address_onboard that the code reads from its root view. */
val View.tv_esic_no: AppCompatEditText get() = findViewById(R.id.tv_esic_no)
val View.tv_local_address: AppCompatEditText get() = findViewById(R.id.tv_local_address)
val View.tv_permanent_address: AppCompatEditText get() = findViewById(R.id.tv_permanent_address)
val View.tv_uan: AppCompatEditText get() = findViewById(R.id.tv_uan)
