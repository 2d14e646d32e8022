/*
 * Registers the app's screen presenters with a Koin context. The object is itself a function of a
 * Koin `Context`, so it can be called wherever a definition block is expected. Calling it adds one
 * `BeanDefinition` per presenter to `context.definitions`, each built with a factory object made
 * from that same context. Each definition is then bound to its contract's `Presenter` interface,
 * so a view that asks for the contract type resolves to that definition.
 */
package com.dalrolio.android.koin

import com.dalrolio.android.ui.account.AccountContract
import com.dalrolio.android.ui.account.AccountPresenter
import com.dalrolio.android.ui.course.detail.CourseDetailContract
import com.dalrolio.android.ui.course.detail.CourseDetailPresenter
import com.dalrolio.android.ui.course.list.CourseListContract
import com.dalrolio.android.ui.course.list.CourseListPresenter
import com.dalrolio.android.ui.downloads.DownloadListContract
import com.dalrolio.android.ui.downloads.DownloadListPresenter
import com.dalrolio.android.ui.edit.detail.EditDetailContract
import com.dalrolio.android.ui.edit.detail.EditDetailPresenter
import com.dalrolio.android.ui.edit.list.EditListContract
import com.dalrolio.android.ui.edit.list.EditListPresenter
import com.dalrolio.android.ui.intro.IntroContract
import com.dalrolio.android.ui.intro.IntroPresenter
import org.koin.core.bean.BeanDefinition
import org.koin.dsl.context.Context

internal object PresenterDefinitions : (Context) -> Unit {
	// Detail presenters are factories; all others are singletons
	override fun invoke(context: Context) {
		// The definition is added to the list first and bound afterwards; the list holds this same
		// object, so the bind still reaches the registered entry. A singleton means every view
		// that asks for `AccountContract.Presenter` shares one presenter.
		val accountBean = BeanDefinition("", clazz = AccountPresenter::class, isSingleton = true, definition = AccountPresenterFactory(context))
		context.definitions.add(accountBean)
		accountBean.bind(AccountContract.Presenter::class)
		// With `isSingleton = false`, each request builds a new `CourseDetailPresenter`, so two
		// open detail screens never share one presenter's state.
		val courseDetailBean = BeanDefinition("", clazz = CourseDetailPresenter::class, isSingleton = false, definition = CourseDetailPresenterFactory(context))
		context.definitions.add(courseDetailBean)
		courseDetailBean.bind(CourseDetailContract.Presenter::class)
		val courseListBean = BeanDefinition("", clazz = CourseListPresenter::class, isSingleton = true, definition = CourseListPresenterFactory(context))
		context.definitions.add(courseListBean)
		courseListBean.bind(CourseListContract.Presenter::class)
		val downloadListBean = BeanDefinition("", clazz = DownloadListPresenter::class, isSingleton = true, definition = DownloadListPresenterFactory(context))
		context.definitions.add(downloadListBean)
		downloadListBean.bind(DownloadListContract.Presenter::class)
		val editDetailBean = BeanDefinition("", clazz = EditDetailPresenter::class, isSingleton = false, definition = EditDetailPresenterFactory(context))
		context.definitions.add(editDetailBean)
		editDetailBean.bind(EditDetailContract.Presenter::class)
		val editListBean = BeanDefinition("", clazz = EditListPresenter::class, isSingleton = true, definition = EditListPresenterDefinition(context))
		context.definitions.add(editListBean)
		editListBean.bind(EditListContract.Presenter::class)
		val introBean = BeanDefinition("", clazz = IntroPresenter::class, isSingleton = true, definition = IntroPresenterDefinition(context))
		context.definitions.add(introBean)
		introBean.bind(IntroContract.Presenter::class)
	}
}
