/*
 * Builds one Retrofit client the first time the object is used, and gives each backend call a
 * wrapper method that returns an RxJava 1 Observable. Setup follows declaration order: APPVERSION
 * is read from the application, initRetrofit builds retrofitObj, and the init block then creates
 * apiService from it, so the service exists before any wrapper can run. Each wrapper passes its
 * arguments to the matching ApiService method and adds the app version, plus the literal "mobile"
 * on many calls. It then runs the network work on the IO scheduler and delivers results on the
 * Android main thread. Nothing is sent until a caller subscribes.
 */
package com.alvivio.api.manager

import com.google.gson.GsonBuilder
import com.alvivio.api.ApiService
import com.alvivio.model.ApiBaseResponse
import com.alvivio.model.ApiOfflineSyncResponse
import com.alvivio.model.AssignUsersList
import com.alvivio.model.AssignUsersTicekts
import com.alvivio.model.AuditDownloadResponse
import com.alvivio.model.AuditSummaryScoreResponse
import com.alvivio.model.BankDetailsBaseResponse
import com.alvivio.model.ChecklistBaseResponse
import com.alvivio.model.DesignationBaseResponse
import com.alvivio.model.EmployeeAttendance
import com.alvivio.model.EmployeeAuditOrNotBaseResponse
import com.alvivio.model.EmployeeBaseResponse
import com.alvivio.model.EmployeeDesignationResponse
import com.alvivio.model.EmployeeDetailsResponse
import com.alvivio.model.EmployeeOnboardingDetails
import com.alvivio.model.EmployeeReleationShipResponse
import com.alvivio.model.LocationBaseResponse
import com.alvivio.model.OfflineTicketResponse
import com.alvivio.model.OnBoardingEmployeeDetails
import com.alvivio.model.OnboardingDesignationsDetails
import com.alvivio.model.QRChecklistTimeResponse
import com.alvivio.model.QrOfflineBaseResponse
import com.alvivio.model.ScoreResponse
import com.alvivio.model.SiteAttendanceDetailsBaseResponse
import com.alvivio.model.SyncItemsResponse
import com.alvivio.model.TicketDetailsResponse
import com.alvivio.model.TicketListBaseResponse
import com.alvivio.model.UploadImageResponse
import com.alvivio.model.UserLoginSiteResponse
import com.alvivio.model.QRChecklistBaseResponse
import com.alvivio.ui.SilaApplication
import com.alvivio.utils.SilaUtils

import java.util.HashMap

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

import com.alvivio.model.AssignedChecklistBySiteCodeBaseResponse
import com.alvivio.model.AuditOfflineBaseResponse
import com.alvivio.model.SiteByUserResponse

/**
 * A Kotlin object is initialized once, on first access from any thread, so every caller shares
 * this apiService and the single OkHttp client behind it, including that client's connection pool.
 */
object ApiManager {

    /**
     * Set only by initServices from the init block. It is lateinit because it is filled after the
     * property initializers run rather than inline.
     */
    private lateinit var apiService: ApiService

    /**
     * Read once during object initialization, so the application instance must already be
     * available by then. The same value is then sent with every request for the life of the
     * process.
     */
    private val APPVERSION = SilaUtils.getAppVersionNo(SilaApplication.silaApplication)

    /**
     * Public and mutable, but apiService is created from the instance held here only once, in
     * init. Assigning a new Retrofit later does not change the service the wrappers use.
     */
    var retrofitObj = initRetrofit()

    /**
     * Runs after APPVERSION and retrofitObj because Kotlin runs property initializers and init
     * blocks in declaration order. Moving this block above retrofitObj would hand null to
     * initServices.
     */
    init {
        initServices(this.retrofitObj)
    }

    /**
     * Assembles an OkHttp client with one network and one application interceptor. It wraps that
     * client in Retrofit with the RxJava call adapter, so service methods can return Observable,
     * and registers the Gson and scalar converters in that order.
     */
    private fun initRetrofit(): Retrofit {
        // BASIC logs only the request line and the response status, timing and body size, never
        // headers or bodies.
        val logging = HttpLoggingInterceptor()
        // set your desired log level
        logging.level = HttpLoggingInterceptor.Level.BASIC

        val httpClient = OkHttpClient.Builder()
        // As a network interceptor this runs once per real network exchange, after redirects. It
        // rebuilds each request with its own method and body and proceeds with that copy. Headers
        // added to this builder would reach the server on every call.
        httpClient.networkInterceptors().add(Interceptor { chain ->
            val original = chain.request()
            val request = original.newBuilder()
                .method(original.method(), original.body())
                .build()

            chain.proceed(request)
        })
        // Added as an application interceptor, so it logs once per call as the caller sees it,
        // even when OkHttp follows redirects underneath.
        httpClient.addInterceptor(logging)


        // The base URL is whatever onServer returns for SERVER, and it must end in a slash or
        // Retrofit.Builder.baseUrl throws. The relative paths in ApiService resolve against it.
        // serializeNulls makes Gson write null fields as JSON null instead of leaving them out.
        return Retrofit.Builder().baseUrl(SilaUtils.onServer(SERVER))
            .addCallAdapterFactory(
                RxJavaCallAdapterFactory
                    .create()
            )
            .addConverterFactory(
                GsonConverterFactory
                    .create(GsonBuilder().serializeNulls().create())
            )
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(httpClient.build()
            ).build()
    }

    /**
     * Creates the proxy that implements ApiService. Every wrapper below goes through this one
     * instance.
     */
    private fun initServices(retrofit: Retrofit) {
        apiService = retrofit.create(ApiService::class.java)
    }

    /**
     * Unlike most wrappers, this returns the body type directly rather than Response. With
     * Retrofit's RxJava adapter, a non-2xx status therefore arrives as an HttpException in
     * onError, not as a Response the caller can inspect. It sends no token, nonce or signature,
     * only the credentials, version and device id.
     */
    fun login(
        email: String, password: String,
        deviceId: String
    ): Observable<ApiBaseResponse> {
        return apiService
            .login(email, password, APPVERSION, deviceId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * The argument order here differs from this method's own parameters: nonce and sha1Signature
     * go ahead of siteId and userId, with "mobile" and the version last. These are positional
     * arguments, so any change to the ApiService signature must be matched here. The caller
     * supplies nonce and sha1Signature, and this layer passes them on untouched.
     */
    fun siteSelection(
        authToken: String,
        siteId: Int,
        userId: Int,
        nonce: String,
        sha1Signature: String
    ): Observable<Response<UserLoginSiteResponse>> {
        return apiService
            .siteSelection(authToken, nonce, sha1Signature, siteId, userId, "mobile",APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Passes pageNumber as given and sends no page size, so the page length is up to the service.
     */
    fun loadAllEmployeesList(
        authToken: String,
        siteId: Int,
        pageNumber: Int,
        nonce: String,
        sha1Signature: String,
        userId: Int
    ): Observable<Response<EmployeeBaseResponse>> {
        return apiService
            .getAllEmployees(authToken, nonce, sha1Signature, siteId, pageNumber, userId,"mobile",APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Puts query between pageNumber and userId. An empty query string is sent unchanged.
     */
    fun searchAllEmployeesList(
        authToken: String,
        siteId: Int,
        pageNumber: Int,
        query: String,
        nonce: String,
        sha1Signature: String,
        userId: Int
    ): Observable<Response<EmployeeBaseResponse>> {
        return apiService
            .searchAllEmployees(authToken, nonce, sha1Signature, siteId, pageNumber, query, userId,"mobile",APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Sends a fixed page size of 20 as an extra argument, which selects the getSiteEmployees
     * overload that takes it. pageNumber goes before siteId in the service call, the reverse of
     * this method's parameters.
     */
    fun loadSiteEmployeesPaginationList(
        authToken: String,
        siteId: Int,
        date: String,
        pageNumber: Int,
        nonce: String,
        sha1Signature: String,
        userId: Int
    ): Observable<Response<EmployeeBaseResponse>> {
        // Both page arguments are Int, so swapping pageNumber and siteId would still compile but
        // query the wrong site and page.
        return apiService
            .getSiteEmployees(authToken, nonce, sha1Signature, pageNumber, siteId, date,20, userId,"mobile",APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Takes the same parameters as loadSiteEmployeesPaginationList but leaves out the 20, so it
     * calls the getSiteEmployees variant with no page size.
     */
    fun loadSiteEmployeesList(
        authToken: String,
        siteId: Int,
        date: String,
        pageNumber: Int,
        nonce: String,
        sha1Signature: String,
        userId: Int
    ): Observable<Response<EmployeeBaseResponse>> {
        return apiService
            .getSiteEmployees(authToken, nonce, sha1Signature, pageNumber, siteId, date, userId,"mobile",APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends query together with the same fixed page size of 20 used by
     * loadSiteEmployeesPaginationList, so search pages and paged-list pages have equal length.
     */
    fun searchSiteEmployeesList(
        authToken: String,
        siteId: Int,
        date: String,
        pageNumber: Int,
        query: String,
        nonce: String,
        sha1Signature: String,
        userId: Int
    ): Observable<Response<EmployeeBaseResponse>> {
        return apiService
            .searchSiteEmployees(authToken, nonce, sha1Signature, pageNumber, siteId, date, query,20, userId,"mobile",APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Fetches designations for one site, using the usual order: token, nonce, signature, ids, then
     * "mobile" and the version.
     */
    fun loadSiteDesignations(
        authToken: String,
        siteId: Int,
        nonce: String,
        sha1Signature: String,
        userId: Int
    ): Observable<Response<DesignationBaseResponse>> {
        return apiService
            .getSiteDesignations(authToken, nonce, sha1Signature, siteId, userId,"mobile",APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Site list for the user, returned wrapped in Response so the caller can read the status code.
     */
    fun loadSitesList(
        authToken: String,
        userId: Int,
        nonce: String,
        sha1Signature: String
    ): Observable<Response<ApiBaseResponse>> {
        return apiService
            .getSitesList(authToken, nonce, sha1Signature, userId,"mobile",APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends empId, siteId and designationId in that order. All three are Int, so swapping any two
     * would compile and send the wrong ids.
     */
    fun addEmployeeToSite(
        authToken: String,
        empId: Int,
        siteId: Int,
        designationId: Int,
        nonce: String,
        sha1Signature: String,
        userId: Int
    ): Observable<Response<ApiBaseResponse>> {
        return apiService
            .addEmployeeToSite(authToken, nonce, sha1Signature, empId, siteId, designationId, userId,"mobile",APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Most of the eleven parameters are Int or String, so a misordered argument compiles silently.
     * The service receives the times first, then attendance, date, the two employee ids and
     * siteId, which is not the order of this method's own parameters. No format check is made on
     * inTime or outTime here.
     */
    fun saveAttendanceForEmployee(
        authToken: String,
        siteId: Int,
        date: String,
        empId: Int,
        empSiteId: Int,
        attendance: Int,
        inTime: String,
        outTime: String,
        nonce: String,
        sha1Signature: String,
        userId: Int
    ): Observable<Response<ApiBaseResponse>> {
        return apiService
            .saveAttendanceForEmployee(
                authToken,
                nonce,
                sha1Signature,
                inTime,
                outTime,
                attendance,
                date,
                empId,
                empSiteId,
                siteId,
                userId,"mobile",APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Sends a batch of attendance already serialized into the data string, and returns
     * ApiOfflineSyncResponse rather than the single-entry result type. siteId goes before userId
     * in the service call.
     */
    fun saveAttendanceOffline(
        authToken: String,
        data: String,
        nonce: String,
        sha1Signature: String,
        userId: Int,
        siteId: Int
    ): Observable<Response<ApiOfflineSyncResponse>> {
        return apiService
            .saveAttendanceOffline(
                authToken,
                nonce,
                sha1Signature,
                data,
                siteId,
                userId,"mobile",APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * siteId is the first parameter here but goes after the signature in the service call.
     */
    fun getSiteDetails(
        siteId: Int,
        authToken: String,
        date: String,
        nonce: String,
        sha1Signature: String,
        userId: Int
    ): Observable<Response<SiteAttendanceDetailsBaseResponse>> {
        return apiService
            .getSiteDetails(
                authToken,
                nonce,
                sha1Signature,
                siteId, date, userId,"mobile",APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * designationId sits between the "mobile" literal and APPVERSION, whereas elsewhere the
     * version follows "mobile" directly.
     */
    fun getEmployeeAttendance(
        siteId: Int,
        authToken: String,
        date: String,
        empId: Int,
        nonce: String,
        sha1Signature: String,
        userId: Int,
        designationId: Int
    ): Observable<Response<EmployeeAttendance>> {
        return apiService
            .getEmployeeAttendance(
                authToken,
                nonce,
                sha1Signature,
                empId,
                siteId, date, userId,"mobile",designationId,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    /**
     * Asks how many items are waiting to sync for the user. No site id is involved.
     */
    fun getNumberOfItemsForSync(
        authToken: String,
        nonce: String,
        sha1Signature: String,
        userId: Int
    ): Observable<Response<SyncItemsResponse>> {
        return apiService
            .getNumberOfItemsForSync(authToken, nonce, sha1Signature, userId,"mobile",APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Passes assingedUrl as the first argument to getChecklistAssigned, so the caller supplies the
     * endpoint string. No nonce, signature, user id or "mobile" tag is sent.
     */
    fun getAssignedChecklist(
        assingedUrl: String,
        authToken: String
    ): Observable<Response<ChecklistBaseResponse>> {
        return apiService
            .getChecklistAssigned(
                assingedUrl, authToken,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * create tickets
     */
    fun saveTicketDetails(
        authToken: String,
        attributeMap: HashMap<String, Any>,
        image: String
    ): Observable<Response<TicketDetailsResponse>> {
        // attributeMap is passed on as is, along with the image string. Because its values are
        // typed Any, the service's annotations decide how each value is encoded.
        return apiService
            .saveTicketDetails(
                authToken, attributeMap, image,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The caller builds the RequestBody, so its media type and JSON content are fixed before this
     * call. The wrapper adds only the token and version.
     */
    fun saveChecklistSummary(
        authToken: String,
        jsonBody: RequestBody
    ): Observable<Response<ApiBaseResponse>> {
        return apiService
            .saveCheckListSummary(
                authToken, jsonBody,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getSiteTickets(
        data: HashMap<String, Any>,
        authToken: String
    ): Observable<Response<TicketListBaseResponse>> {
        // The data map holds the parameters for the ticket listing. The token comes first even
        // though it is this method's last parameter.
        return apiService
            .getAllSiteTickts(
                authToken, data,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun saveCommentToTicket(
        id: Int,
        status: Int,
        comment: String,
        authToken: String, userId: Int
    ): Observable<Response<TicketDetailsResponse>> {
        // status and comment travel in one request, so a single call both records the comment and
        // sets the ticket's status. userId follows comment in the service order.
        return apiService
            .saveCommentToTicket(
                authToken, id, status, comment,userId,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getTicketDetailsById(
        id: Int,
        authToken: String
    ): Observable<Response<TicketDetailsResponse>> {
        // Looks up a single ticket by its Int id.
        return apiService
            .getTicketDetailsById(
                authToken, id,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun getAuditCheckListQuestionById(
        id: Int,
        authToken: String
    ): Observable<Response<AuditSummaryScoreResponse>> {
        // Calls getAuditCheckListById, which returns AuditSummaryScoreResponse.
        return apiService
            .getAuditCheckListById(
                authToken, id, APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAuditChecklistBySite(
        authToken: String,
        nonce: String,
        sha1Signature: String,
        page: Int,
        items: Int,
        siteCode: String,
        type : Int
    ): Observable<Response<AssignedChecklistBySiteCodeBaseResponse>> {
        // The caller chooses page and items here, unlike the fixed 20 used for employee lists.
        // siteCode and type follow them.
        return apiService
            .getAssignedChecklistBySite(
                authToken,
                nonce,
                sha1Signature,page,items,siteCode,type, APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getSiteByUser(
        authToken: String,
        nonce: String,
        sha1Signature: String,
        page: Int,
        items: Int,
        userId: Int
    ): Observable<Response<SiteByUserResponse>> {
        // Sends authToken, userId and the version to getSitesByUser, and returns the same
        // SiteByUserResponse type as getAllSiteList.
        return apiService
            .getSitesByUser(
                authToken,
                userId, APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun saveAuditSummary(
        authToken: String,
        jsonBody: RequestBody
    ): Observable<Response<ScoreResponse>> {
        // Returns ScoreResponse, the same result type as getAuditReport. The caller builds the
        // JSON body.
        return apiService
            .saveAuditChecklistSummary(
                authToken,
                jsonBody, APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getEmployeeAuditOrNot(authToken: String): Observable<Response<EmployeeAuditOrNotBaseResponse>>{
        // Takes only the token and version.
        return apiService.getEmployeeAuditNot(authToken, APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun getTicketAssignUsers(
        authToken: String,
        data: Map<String, String>
    ): Observable<Response<AssignUsersTicekts>> {
        // Sends the same kind of string map as getOfflineAssignUsersListForTicket, but to a
        // different endpoint with result type AssignUsersTicekts.
        return apiService
            .getAssignUsers(
                authToken, data, APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getOfflineAssignUsersListForTicket(
        authToken: String,
        data: Map<String, String>
    ): Observable<Response<AssignUsersList>> {
        // Same inputs as getTicketAssignUsers, but returns AssignUsersList.
        return apiService
            .getOfflineAssignUsersForTickets(
                authToken, data, APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAuditReport(
        authToken: String,
        siteId: Int,
        checklistId: Int,
        checklistType: Int
    ): Observable<Response<ScoreResponse>> {
        // checklistId and checklistType are both Int and go in that order, so they must stay
        // aligned with the service signature.
        return apiService
            .getAuditReport(
                authToken, siteId, checklistId, checklistType,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getOfflineTickets(
        authToken: String,
        siteCode: String
    ): Observable<Response<OfflineTicketResponse>> {
        // Identifies the site by the string siteCode rather than the Int siteId used elsewhere.
        return apiService
            .getOfflineTicketList(
                authToken, siteCode,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getQrOfflineChecklist(authToken: String): Observable<Response<QrOfflineBaseResponse>> {
        // Sends the constant 1 as the second argument to getOfflineQrList. The audit call below
        // sends 2 to a different endpoint.
        return apiService
            .getOfflineQrList(
                authToken,1,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAuditOfflineChecklist(authToken: String, type: Int): Observable<Response<AuditOfflineBaseResponse>> {
        // The request always carries 2 as the second argument to getOfflineAuditList, whatever
        // type the caller passes.
        return apiService
            .getOfflineAuditList(
                authToken,2,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun saveEmployeeOnBoardingDetails(
        authToken: String,
        data: EmployeeOnboardingDetails
    ): Observable<Response<ApiBaseResponse>> {
        // Passes the onboarding object whole. If the service sends it as a body, the Gson
        // converter with serializeNulls writes its null fields as JSON null.
        return apiService
            .saveEmployeeOnBoardingDetails(
                authToken,
                data,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getBankDetails(
        authToken: String,
        items: Int,
        pageNumber: Int
    ): Observable<Response<BankDetailsBaseResponse>> {
        // Only the token and version reach getAllBanksList.
        return apiService
            .getAllBanksList(
                authToken,APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun uploadImage(authToken: String, image: MultipartBody.Part): Observable<Response<UploadImageResponse>> {
        // The caller builds the MultipartBody.Part, including its form field name and media type.
        // The wrapper adds only the token and version.
        return apiService.uploadImages(authToken, image ,APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getEmployeeDesignnation(authToken: String, id: Int): Observable<Response<EmployeeDesignationResponse>>{
        // Passes the single Int id to getEmployeeDesignationBySiteId.
        return apiService.getEmployeeDesignationBySiteId(authToken, id, APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAllSiteList(authToken: String): Observable<Response<SiteByUserResponse>>{
        // Returns the same SiteByUserResponse type as getSiteByUser, without a user id.
        return apiService.getAllSites(authToken, APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getEmployeeReleations(authToken: String): Observable<Response<EmployeeReleationShipResponse>>{
        // Takes only the token and version.
        return apiService.getAllReleationships(authToken, APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun changePassword(authToken: String, data: HashMap<String, String>): Observable<Response<ApiBaseResponse>>{
        // APPVERSION goes before the data map here, the reverse of most wrappers, where the
        // version is last.
        return apiService.changePasswordForLoginUser(authToken, APPVERSION, data)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    fun uploadQrcodeImages(authToken: String,image: MultipartBody.Part,checklistId: Int,siteId:Int): Observable<Response<UploadImageResponse>>{
        // The version sits between the image part and checklistId. checklistId and siteId are both
        // Int and must stay in that order.
        return apiService.uploadQrCodeCaptureImages(authToken,image, APPVERSION,checklistId,siteId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getOnboardingEmployeeList(authToken: String, params: HashMap<String, Any>): Observable<Response<OnBoardingEmployeeDetails>>{
        // params is a HashMap of Any values, passed after the version.
        return apiService.getOnBoardingEmployees(authToken, APPVERSION, params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getOnboardingempDesignations(authToken: String): Observable<Response<OnboardingDesignationsDetails>>{
        // Takes only the token and version.
        return apiService.getOnBoardingEmployeeDesignations(authToken, APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getOnBoardingEmployeeDetails(authToken: String, employeeId: Int): Observable<Response<EmployeeDetailsResponse>>{
        // employeeId goes after the version.
        return apiService.getOnBoardingEmployeeDetails(authToken, APPVERSION, employeeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getLocations(authToken: String): Observable<Response<LocationBaseResponse>>{
        // Takes only the token and version.
        return apiService.getLocations(authToken, APPVERSION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getAuditReportDownload(authToken: String, auditScoreId: Int): Observable<Response<AuditDownloadResponse>>{
        // auditScoreId goes after the version.
        return apiService.getAuditReportDownload(authToken, APPVERSION, auditScoreId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }


    fun getQRChecklistByUserType(
        authToken: String,
        nonce: String,
        sha1Signature: String
    ): Observable<Response<QRChecklistBaseResponse>> {
        // Unlike most signed calls, this sends no user id and no "mobile" tag, only the token,
        // nonce, signature and version.
        return apiService
            .getQRChecklistByUserType(
                authToken, nonce, sha1Signature, APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getQRChecklistByChecklistId(
        id: Int,
        authToken: String
    ): Observable<Response<QRChecklistTimeResponse>> {
        // Passes the token, then id, then the version.
        return apiService
            .getQRChecklistByChecklistId(
                authToken, id, APPVERSION
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * A compile-time constant, so it is inlined and already available inside initRetrofit even
     * though it is declared after retrofitObj. It ends in a slash, which Retrofit requires of a
     * base URL.
     */
    const val SERVER = "https://attendance-api.example/public/index.php/api/"
}
