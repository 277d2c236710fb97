package kotlinx.android.synthetic.main.fragment_qr_home

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.alvivio.R
import java.util.Optional

/** The views of fragment_qr_home that the code reads from its fragment. */
val Fragment.cv_qr_scanner: CardView get() = requireView().findViewById(R.id.cv_qr_scanner)
val Fragment.cv_ticket: CardView get() = requireView().findViewById(R.id.cv_ticket)
val Fragment.cv_audits: CardView get() = requireView().findViewById(R.id.cv_audits)
val Fragment.cv_qr_checklist: CardView get() = requireView().findViewById(R.id.cv_qr_checklist)
val Fragment.sync_button: AppCompatButton get() = requireView().findViewById(R.id.sync_button)
/** Null once the fragment has no view; typed as a platform type (Optional.orElse is Java), as the code checks it for null and then uses it. */
val Fragment.tv_offline_banner get() = Optional.ofNullable(view?.findViewById<AppCompatTextView>(R.id.tv_offline_banner)).orElse(null)
