/*
 * Collects one onboarding step's personal details into the EmployeeOnboardingDetails passed in,
 * and prefills the form from an EmployeeDetailsResponse when one is given. On view creation it
 * asks the presenter for the site list and ApiManager for states and cities. Prefill runs when the
 * site list arrives, and runs again when the locations arrive after the sites. Picking a site
 * requests that site's designations, picking a designation stores its id, and a shared text
 * watcher sets either id to 0 when its field's text no longer matches the pick. The owner calls
 * validatePersonalDetails, which either shows the first error or writes the form into data.
 */
package com.alvivio.ui.onboard

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import com.example.actv.SiteSelectionNameAutoCompleteAdapter
import com.google.android.material.textfield.TextInputLayout
import com.alvivio.R
import com.alvivio.api.ErrorUtils
import com.alvivio.api.GeneralErrorHandler
import com.alvivio.api.manager.ApiManager
import com.alvivio.model.BankDetailsBaseResponse
import com.alvivio.model.Cities
import com.alvivio.model.EmployeeDesignation
import com.alvivio.model.EmployeeDesignationResponse
import com.alvivio.model.EmployeeDetailsResponse
import com.alvivio.model.EmployeeOnboardingDetails
import com.alvivio.model.EmployeeReleationShipResponse
import com.alvivio.model.SiteByUser
import com.alvivio.model.States
import com.alvivio.model.UploadImageResponse
import com.alvivio.mvp.BaseMvpFragment
import com.alvivio.ui.ticketlist.CalendarFragment
import com.alvivio.utils.SharedPreferenceUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Both constructor values live only in fields, so a fragment the system recreates without them has
 * null data. Every validated value is written into data in place rather than returned.
 */
class PersonalFragment(var data: EmployeeOnboardingDetails? = null, var employeeData: EmployeeDetailsResponse? = null) :
    BaseMvpFragment<UploadOnboardContract.View, UploadOnboardContract.Presenter>(),
    UploadOnboardContract.View,AdapterView.OnItemClickListener {
    /**
     * The last designation picked from the list. The text watcher compares the field text with its
     * name to decide whether designation_id is kept.
     */
    private var selectedEmployeeDesignation: EmployeeDesignation? = null
    override var mPresenter: UploadOnboardContract.Presenter = UploadOnboardPresenter()

    private lateinit var designationDetailsAdapter: DesignationSelectionAutoCompleteAdapter
    private lateinit var mAdapter: SiteSelectionNameAutoCompleteAdapter

    /**
     * The last site picked from the list, compared by the text watcher in the same way to keep or
     * clear site_id.
     */
    private var selectedSiteDetails: SiteByUser? = null

    /**
     * Set by getCities to the id of the state whose name matches the selected spinner item, then
     * used to filter cities.
     */
    var stateId = 0
        get() = field
        set(value) {
            field = value
        }
    var cityId = 0
    /**
     * False until the first ACTION_UP on the state spinner, and never reset. Until then, state
     * selections record their position but do not rebuild the city list.
     */
    var click: Boolean = false
    private lateinit var states_adapter: ArrayAdapter<String>
    private lateinit var cities_adapter: ArrayAdapter<String>
    /**
     * Ids from the loaded employee. A value of 0 skips that part of the prefill.
     */
    var previousStateId = 0
    var previousCityId = 0
    /**
     * Position 0 is the "Select ...*" placeholder, which showErrorMessage treats as nothing
     * chosen.
     */
    private var selectedStateItemPosition: Int = 0
    private var selectedCityItemPosition: Int = 0
    /**
     * One calendar shared by both date fields. Each pick sets only day, month and year on it
     * before formatting.
     */
    private val mTimeStamp: Calendar = Calendar.getInstance()
    /**
     * Full server lists. states_array and cities_array hold the names shown in the spinners, with
     * the placeholder always at index 0.
     */
    var states: ArrayList<States> = ArrayList()
    var cities: ArrayList<Cities> = ArrayList()
    var states_array = ArrayList<String>()
    var cities_array = ArrayList<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_personal, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system without its data: the activity builds the steps anew.
        if (data == null) {
            fragmentManager?.beginTransaction()?.remove(this)?.commit()
            return
        }
        // Both fields share one watcher, which tells them apart by comparing the changed text with
        // each field's current text.
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.designation_selection_tv).addTextChangedListener(mTextWatcher)
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.sitecode_selection_tv).addTextChangedListener(mTextWatcher)
        mPresenter.getAllsitesList(SharedPreferenceUtils.readString(requireContext(), "auth_token"))
        getLocationsList(SharedPreferenceUtils.readString(requireContext(), "auth_token"))
        setOnClickListner()

    }

    /**
     * Adds the placeholders before the request so they sit at index 0. The adapters and the state
     * listener are attached at once and do not wait for the response.
     */
    private fun getLocationsList(authToken: String) {
        states_array.add(0, "Select State*")
        cities_array.add(0, "Select City*")
        ApiManager.getLocations(authToken).subscribe({ response ->
            if (response.isSuccessful) {
                states = response.body()?.states as ArrayList<States>
                cities = response.body()?.cities as ArrayList<Cities>
                // Names follow the placeholder in server order. For example, states A(id 5) and
                // B(id 9) give ["Select State*", "A", "B"], and position 2 maps back to B by name.
                response.body()?.states?.forEach {
                    states_array.add(it.name)
                }
                // Sites that came first prefilled without states and cities; now they are here.
                if (::mAdapter.isInitialized) populateEmployeeDetails()
            } else {
                // A failed response is only logged, so the spinners keep just their placeholders.
                Log.i("Error", ErrorUtils.parseError(response!!).toString())
            }
        }, GeneralErrorHandler(this))
        states_adapter = ArrayAdapter<String>(
            requireContext(),
            android.R.layout.simple_spinner_item,
            states_array
        )
        states_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.state_spinner).setAdapter(states_adapter)
        cities_adapter = ArrayAdapter<String>(
            requireContext(),
            android.R.layout.simple_spinner_item,
            cities_array
        )
        cities_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<AppCompatSpinner>(R.id.city_spinner).setAdapter(cities_adapter)
        requireView().findViewById<AppCompatSpinner>(R.id.state_spinner).setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // The position is always recorded so that validation sees it. Before the first
                    // touch, the city list is not touched.
                    selectedStateItemPosition = position
                    if (click) {
                        // getCities refills the cleared list. Resetting the city spinner to 0
                        // stops a city from the previous state from staying selected.
                        cities_array.clear()
                        getCities()
                        requireView().findViewById<AppCompatSpinner>(R.id.city_spinner).setSelection(0)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            })
    }

    /**
     * When position 0 is selected, no state name matches, so stateId keeps its last value and the
     * cities are filtered by it.
     */
    private fun getCities() {
        for (state in states) {
            if (state.name == requireView().findViewById<AppCompatSpinner>(R.id.state_spinner).getItemAtPosition(selectedStateItemPosition)) {
                stateId = state.id
                break
            }
        }
        cities_array.add(0, "Select City*")
        cities.forEach {
            if (it.state_id == stateId) {
                cities_array.add(it.name)
            }

        }
        // Apart from prefill, selectedCityItemPosition changes only through this listener, which
        // is attached the first time the city list is rebuilt.
        requireView().findViewById<AppCompatSpinner>(R.id.city_spinner).setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    selectedCityItemPosition = position

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            })
    }

    /**
     * Does nothing without employeeData. It can run twice, once from setupSitesAdapter and once
     * from the locations response. The !! calls require the loaded state_id, city_id, site_id and
     * designation_id to be non-null, or they throw.
     */
    private fun populateEmployeeDetails() {
        employeeData?.let {
            // This local shadows the data field, so the onboarding object is reached as this.data.
            var data = it.data

            requireView().findViewById<AppCompatEditText>(R.id.tv_name).setText(data?.employee_name)
            requireView().findViewById<AppCompatEditText>(R.id.tv_fatherName).setText(data?.father_name)
            previousStateId = data?.state_id!!
            previousCityId = data?.city_id!!
            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.sitecode_selection_tv).setText(data?.site_code?.site_name)
            requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.designation_selection_tv).setText(data?.get_designation?.name ?:"")

            requireView().findViewById<AppCompatEditText>(R.id.tv_doj)
                .setText(data?.date_of_joining)
            requireView().findViewById<AppCompatEditText>(R.id.dob_name).setText(data?.dob)

            requireView().findViewById<AppCompatEditText>(R.id.tv_aadhar)
                .setText(data?.aadhar)
            requireView().findViewById<AppCompatEditText>(R.id.tv_pan).setText(data?.pan)
            requireView().findViewById<AppCompatEditText>(R.id.tv_personal_contact)
                .setText(data?.mobile_no)
            requireView().findViewById<AppCompatEditText>(R.id.tv_alternate_contact)
                .setText(data?.alt_contact_no)
            // Only "m" and "f" check a button. Once the checked-change listener from
            // setOnClickListner is attached, checking also copies the code into this.data.gender.
            if (data?.gender == "m") {
                requireView().findViewById<RadioGroup>(R.id.genderGroup).check(R.id.genderMale)
            } else if (data?.gender == "f") {
                requireView().findViewById<RadioGroup>(R.id.genderGroup).check(R.id.genderFemale)
            }
            // These two lines must stay after the setText calls above. Setting the site and
            // designation text fires mTextWatcher, and with nothing picked yet it sets site_id and
            // designation_id to 0. This restores them from the loaded employee.
            this.data?.let { it.site_id = data?.site_id!! }
            this.data?.let { it.designation_id = data?.designation_id!! }
            // Finds the saved state by id and selects it by its name's adapter position without
            // animation. It then refills cities_array with only that state's cities.
            if (previousStateId != 0) {
                for (state in states) {
                    if (state.id == previousStateId) {
                        var statePos = states_adapter.getPosition(state.name)
                        requireView().findViewById<AppCompatSpinner>(R.id.state_spinner).setSelection(statePos, false)
                        cities_array.clear()
                        cities_adapter.clear()
                        cities_array.add(0, "Select City*")
                        cities.forEach {
                            if (it.state_id == previousStateId) {
                                cities_array.add(it.name)
                            }

                        }
                        // The city spinner gets a new adapter over the refilled list, so the
                        // lookup below searches only this state's cities.
                        cities_adapter =
                            ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_item, cities_array)
                        cities_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        requireView().findViewById<AppCompatSpinner>(R.id.city_spinner).setAdapter(cities_adapter)
                        break
                    }
                }
            }
            // Selects the saved city by name. For example, ["Select City*", "X", "Y"] with the
            // saved city Y gives position 2. A name missing from the list gives -1 from
            // getPosition.
            if (previousCityId != 0) {
                for (city in cities) {
                    if (city.id == previousCityId) {
                        selectedCityItemPosition = cities_adapter.getPosition(city.name)
                        requireView().findViewById<AppCompatSpinner>(R.id.city_spinner).setSelection(selectedCityItemPosition)

                        break
                    }
                }
            }


        }
    }

    /**
     * Returns the message for the first failing check in this fixed order, or "" when all checks
     * pass. For example, an empty name and an empty PAN give "Enter Name". Site and designation
     * are judged by the ids in data, which the watcher clears after hand edits.
     */
    private fun showErrorMessage(): String {
        return if (requireView().findViewById<AppCompatEditText>(R.id.tv_name).text.toString().isEmpty()) {
            "Enter Name"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_fatherName)
                .text.toString().isEmpty()
        ) {
            "Enter Father Name"
        } else if (selectedStateItemPosition == 0) {
            return "Select State"
        } else if (selectedCityItemPosition == 0) {
            return "Select City"
        } else if (data?.site_id!! == 0) {
            return "Select Site"
        } else if (data?.designation_id!! == 0) {
            return "select Designation"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_doj)
                .text.toString().isEmpty()
        ) {
            return "Enter Date Of Joining"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.dob_name)
                .text.toString().isEmpty()
        ) {
            return "Enter Date Of Birth"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_aadhar)
                .text.toString().isEmpty()
        ) {
            return "Enter Aadhaar Number "
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_aadhar)
                .text.toString().length != 12
        ) {
            return "Enter 12 Character Aadhaar Number"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_personal_contact)
                .text.toString().isEmpty()
        ) {
            return "Enter Personal Contact Number"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_personal_contact)
                .text.toString().length != 10
        ) {
            return "Enter 10 Digit Personal Contact Number"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_alternate_contact)
                .text.toString().isEmpty()
        ) {
            return "Enter Alternate Contact Number"
        } else if (requireView().findViewById<AppCompatEditText>(R.id.tv_alternate_contact)
                .text.toString().length != 10
        ) {
            return "Enter 10 Digit Alternate Contact Number"

        } else if (data!!.gender == "") {
            return "Select Gender"

        } else {
            return ""
        }
    }

    /**
     * On success, copies the texts into data and maps the selected state and city names back to
     * ids, then returns true. On failure, shows the message and returns false.
     */
    fun validatePersonalDetails(): Boolean {

        val errorMessage = showErrorMessage()
        return if (errorMessage.isEmpty()) {
            data?.employee_name =
                requireView().findViewById<AppCompatEditText>(R.id.tv_name).text.toString()
            data?.father_name =
                requireView().findViewById<AppCompatEditText>(R.id.tv_fatherName).text.toString()

            data?.date_of_joining =
                requireView().findViewById<AppCompatEditText>(R.id.tv_doj).text.toString()
            data?.dob =
                requireView().findViewById<AppCompatEditText>(R.id.dob_name).text.toString()


            data?.aadhar =
                requireView().findViewById<AppCompatEditText>(R.id.tv_aadhar).text.toString()
            data?.pan = requireView().findViewById<AppCompatEditText>(R.id.tv_pan).text.toString()
            data?.mobile_no =
                requireView().findViewById<AppCompatEditText>(R.id.tv_personal_contact).text.toString()
            data?.alt_contact_no =
                requireView().findViewById<AppCompatEditText>(R.id.tv_alternate_contact).text.toString()
            // The placeholder is not in states, but position 0 was already rejected above, so a
            // real state name is selected here.
            for (state in states) {
                if (state.name == requireView().findViewById<AppCompatSpinner>(R.id.state_spinner).selectedItem.toString()) {
                    data?.state_id = state.id
                    break
                }

            }
            // Cities are matched by name across all states. If two states share a city name, the
            // first entry in cities wins. The return inside forEach leaves the whole function.
            cities.forEach {
                if (it.name == requireView().findViewById<AppCompatSpinner>(R.id.city_spinner).selectedItem.toString()) {
                    data?.city_id = it.id
                    return true
                }
            }
            true
        } else {
            // The message is shown through alertDialog with the platform OK label and an empty
            // callback.
            alertDialog(errorMessage, getString(android.R.string.ok), "", {
            }, false)
            return false
        }
    }

    private fun setOnClickListner() {
        // Returns false so the spinner still handles the touch and opens its dropdown. The
        // listener only marks that the user has interacted.
        requireView().findViewById<AppCompatSpinner>(R.id.state_spinner).setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                click = true
            }
            false
        })


        // A tap on the layout is forwarded to the edit text, so both open the same picker.
        requireView().findViewById<TextInputLayout>(R.id.doj_layout).setOnClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.tv_doj).performClick()
        }

        requireView().findViewById<AppCompatEditText>(R.id.tv_doj).setOnClickListener {

            val doj = requireView().findViewById<AppCompatEditText>(R.id.tv_doj)
            showDatePicker(doj!!)
        }
        requireView().findViewById<TextInputLayout>(R.id.dob_layout).setOnClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.dob_name).performClick()
        }

        requireView().findViewById<AppCompatEditText>(R.id.dob_name).setOnClickListener {

            val dob = requireView().findViewById<AppCompatEditText>(R.id.dob_name)
            showDatePicker(dob!!)
        }
        requireView().findViewById<RadioGroup>(R.id.genderGroup)
            .setOnCheckedChangeListener { _, id ->
                when (id) {
                    R.id.genderMale -> data?.gender = "m"
                    R.id.genderFemale -> data?.gender = "f"
                }
            }
    }

    /**
     * Starts the picker at the field's current date, or today when the field is empty.
     * Calendar.MONTH is zero-based, and the month received in selectedDate goes back into
     * Calendar.MONTH unchanged.
     */
    private fun showDatePicker(dateField: AppCompatEditText) {

        val initialDate = formatToCalendar(dateField.text.toString())

        val datePicker = CalendarFragment.instance(
            initialDate.get(Calendar.DAY_OF_MONTH),
            initialDate.get(Calendar.MONTH),
            initialDate.get(Calendar.YEAR),
            false,
            true
        )
        datePicker.setDateChangeListener(object : CalendarFragment.OnDateSelected {
            override fun selectedDate(year: Int, month: Int, day: Int) {
                mTimeStamp.apply {
                    set(Calendar.DAY_OF_MONTH, day)
                    set(Calendar.MONTH, month)
                    set(Calendar.YEAR, year)
                }

                // Only the field that opened this picker is written.
                dateField.setText(formatDate(mTimeStamp))
            }
        })

        // The picker is shown only while the fragment has an activity.
        activity?.supportFragmentManager?.let { manager ->
            datePicker.show(
                manager, "calendar"
            )
        }
    }

    /**
     * Parses the yyyy-MM-dd pattern and returns the formatter's own calendar, which parsing fills
     * with the parsed fields. For example, "1990-07-15" gives day 15, month 6 and year 1990. Text
     * in another pattern makes parse throw ParseException.
     */
    private fun formatToCalendar(txtDate: String): Calendar {
        if (txtDate.isNotEmpty()) {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            simpleDateFormat.parse(txtDate)
            return simpleDateFormat.calendar
        }
        return Calendar.getInstance()
    }

    /**
     * Uses the same pattern that formatToCalendar reads. For example, 15 July 1990 gives
     * "1990-07-15".
     */
    private fun formatDate(calendar: Calendar): String {

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return simpleDateFormat.format(calendar.time)
    }

    /**
     * Each designation response replaces the designation adapter. A null body passes a null list.
     */
    override fun getDesignationResponse(body: EmployeeDesignationResponse?) {
        setupAdapter(body?.data)

    }

    override fun getSiteListResponse(body: List<SiteByUser>?) {
        body?.let { setupSitesAdapter(it) }
    }

    /**
     * Assigning mAdapter also makes it initialized, which tells the locations response to run the
     * prefill itself.
     */
    fun setupSitesAdapter(dataList: List<SiteByUser>) {
        mAdapter = SiteSelectionNameAutoCompleteAdapter(dataList, requireContext())
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.sitecode_selection_tv)
            .setAdapter(mAdapter)
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.sitecode_selection_tv)
            .setOnItemClickListener { parent, view, position, id ->
                val mSiteDetails = mAdapter.list?.get(position)
                requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.sitecode_selection_tv)
                    .setText(mSiteDetails?.site_name)
                // site_id is written after setText. The watcher that setText fires compares
                // against the previous pick and sets site_id to 0, and this line restores it
                // before the designation request reads it.
                this.data?.let { it.site_id = mSiteDetails?.id!! }

                selectedSiteDetails = mSiteDetails
                mPresenter?.getDesignationBySiteId(
                    SharedPreferenceUtils.readString(
                        requireContext(),
                        "auth_token"
                    ),
                    this.data?.site_id!!
                )
            }
        // Prefill runs only once the site list has arrived. The state and city loops below find
        // matches only if the locations response has already filled states and cities; otherwise
        // that response runs the prefill again.
        populateEmployeeDetails()
    }

    /**
     * The designation item click is routed to this fragment's onItemClick.
     */
    fun setupAdapter(data: List<EmployeeDesignation>?) {
        designationDetailsAdapter = DesignationSelectionAutoCompleteAdapter(data, context)
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.designation_selection_tv)
            .setAdapter(designationDetailsAdapter)
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.designation_selection_tv)
            .setOnItemClickListener(this)
    }


    override fun onItemClick(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        val mDesignationData = designationDetailsAdapter.list?.get(position)
        requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.designation_selection_tv)
            .setText(mDesignationData?.designation_name)
        selectedEmployeeDesignation = mDesignationData
        // As with sites, the id is set after setText and after selectedEmployeeDesignation, so the
        // value the watcher wrote is overwritten.
        this.data?.let { it.designation_id = mDesignationData?.designation_id!! }
    }


    /**
     * The contract's other callbacks are not used by this step and are left empty.
     */
    override fun getEmployeeUploadDetails(body: UploadImageResponse?) {

    }

    override fun showOfflineData() {
    }

    override fun getEmployeeReleationsresponse(body: EmployeeReleationShipResponse) {
    }

    override fun getBankListResponse(body: BankDetailsBaseResponse?) {
    }

    // Resets the stored site or designation id when the user edits the matching field by hand
    val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            when {
                // The designation field is checked first. Text equal to the picked name keeps the
                // id. Any other text, including empty, sets it to 0. For example, picking "Guard"
                // and then typing "Guards" makes validation report "select Designation".
                s.hashCode() == requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.designation_selection_tv).text.hashCode() -> {
                        if(s !="" &&  s?.equals(selectedEmployeeDesignation?.designation_name)!!) return
                        else data?.designation_id = 0
                    }
                // Works the same way for the site field: text that differs from the picked site's
                // name sets site_id to 0.
                s.hashCode() == requireView().findViewById<AppCompatAutoCompleteTextView>(R.id.sitecode_selection_tv).text.hashCode() -> {

                        if(s !="" && s?.equals(selectedSiteDetails?.site_name)!!) return
                        else data?.site_id = 0
                    }

            }
        }
        override fun afterTextChanged(s: Editable) {}
    }
}
