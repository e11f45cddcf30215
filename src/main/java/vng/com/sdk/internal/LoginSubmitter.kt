/*
 * Records a login: submitLogin stamps the request's user info, stores it in the cached session
 * under its login type, then starts two flows on the main dispatcher without waiting for them. One
 * flow submits tracking for that user; the other sends a log built from the current user, game,
 * activity and game config. Each flow is retried through retryWhile while its result is not a
 * Result.Success. bindLifecycle passes the lifecycle to both use cases after the base class.
 */
package vng.com.sdk.internal

import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.flow.launchIn
import vng.com.sdk.core.data.models.UserInfo
import vng.com.sdk.internal.core.data.models.GameInfo

internal class LoginSubmitter(
    private val gameInfo: GameInfo,
    private val userConfig: ValueProvider<UserSessionStore>,
    private val submitTrackingUseCase: TrackingUseCase,
    private val sendLogUseCase: SendLogUseCase,
    private val activityProvider: ActivityProvider,
    private val gameConfig: ValueProvider<GameConfigData>
) : BaseController<LoginRequest>() {
    override fun dispatcher(): MainCoroutineDispatcher = Dispatchers.Main

    override suspend fun process(r: LoginRequest): Result<Boolean> = submitLogin(r)

    override suspend fun passThrough(request: LoginRequest): LoginRequest = request

    override fun attachTo(component: ComponentVisitor) {
        component.inject(this)
    }

    /**
     * The base class is bound first, then both use cases.
     */
    override fun bindLifecycle(lifecycle: Lifecycle) {
        super.bindLifecycle(lifecycle)
        submitTrackingUseCase.bindLifecycle(lifecycle)
        sendLogUseCase.bindLifecycle(lifecycle)
    }

    suspend fun submitLogin(request: LoginRequest): Result<Boolean> {
        val info = request.userInfo
        info.lastUpdateSession = System.currentTimeMillis()
        info.store = currentStore()

        // Merge with the cached user of the same login type, then store it back
        val userSession = awaitValue(userConfig)
        userSession.getUser(info.loginType)?.let { cached -> info.copy(cached) }
        userSession.putUser(info.loginType, info)
        // The updater returns the same session instance that was just changed with putUser.
        updateValue(userConfig) { userSession }

        // This runs in a new scope, so submitLogin returns before tracking finishes.
        observeResult(info).launchIn(CoroutineScope(dispatcher()))

        // The flag is true only for a non-empty registerExtInfoList. For example, a null or empty
        // list gives false.
        val result = Result.Success(1, "", !info.registerExtInfoList.isNullOrEmpty())

        fetchData(true, isRegister = false).launchIn(CoroutineScope(dispatcher()))

        return result
    }

    /**
     * Any result other than Success, including failures, makes retryWhile try again.
     */
    private fun isNotSuccess(db: Result<*>): Boolean = db !is Result.Success

    private suspend fun observeResult(info: UserInfo): Flow<Result<String>> = flow {
        emit(retryWhile(shouldRetry = ::isNotSuccess) {
            submitTrackingUseCase.submit(info)
        })
    }.flowOn(Dispatchers.IO)

    override suspend fun fetchData(
        isInitialRequest: Boolean,
        currentUserID: String?,
        lastUserID: String?,
        isRegister: Boolean?
    ): Flow<Result<String>> = flow {
        emit(retryWhile(shouldRetry = ::isNotSuccess) {
            // The session and game config are read inside the retried block, so each attempt reads
            // the currently stored values.
            val user = awaitValue(userConfig).currentUser()
            val game = gameInfo
            // With no current activity, activity is passed as null.
            val context = activityProvider.currentActivity()?.let { ActivityUtils.describe(it) }
            // last() waits for the final value from the use case. The trailing catch swallows any
            // exception, so the flow then completes without emitting.
            val data = sendLogUseCase.execute(
                FlowWrapper(
                    RequestParams(
                        currentUser = user,
                        game = game,
                        currentUserID = currentUserID,
                        lastUserID = lastUserID,
                        activity = context,
                        isRegister = isRegister,
                        isInitialRequest = isInitialRequest,
                        gameConfig = awaitValue(gameConfig)
                    )
                )
            ).last()
            data
        })
    }.catch { }.flowOn(Dispatchers.IO)
}
