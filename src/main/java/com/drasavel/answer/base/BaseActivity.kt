/*
 * Base for screens that own a ViewBinding and a BaseViewModel. Its final onCreate runs a fixed
 * setup sequence; subclasses supply the two factory methods and override any of the empty init
 * hooks.
 */
package com.drasavel.answer.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.BarUtils

abstract class BaseActivity<T : ViewBinding,VM: BaseViewModel> : AppCompatActivity() {
    lateinit var binding: T
    lateinit var viewModel: VM
    /**
     * binding and viewModel are assigned before setContentView and before every hook, so all hooks
     * may use both. The hooks run in a fixed order, and the bars are made transparent last.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = createBinding()
        viewModel = createViewModel()
        lifecycle.addObserver(viewModel)
        setContentView(binding.root)
        initData()
        initDataObserve()
        initView()
        initListener()
        initOther()
        BarUtils.transparentStatusBar(window)
        BarUtils.transparentNavBar(window)
    }

    abstract fun createBinding(): T
    abstract fun createViewModel(): VM
    open fun initData() {
    }
    open fun initDataObserve() {
    }
    open fun initView() {
    }
    open fun initListener() {
    }
    open fun initOther() {
    }
}
