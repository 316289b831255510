/*
 * Base screen that lays out test cases as a grid of buttons and runs each case by reflection. A
 * subclass returns its cases from getTestCases, and createContentView wraps them in Adapter. The
 * adapter builds one button per case, tags the button with its case, and on click calls
 * TestCase.invoke on this fragment. invoke looks up a no-argument method by name on the concrete
 * class, and that method can report results through echo into the scrolling text view.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.HttpCallbackFragment;

import java.lang.reflect.Method;
import java.util.List;

import ray.toolkit.pocketx.tool.XTrace;

/**
 * 这是一个测试界面的基类。
 */
public abstract class BaseTestCaseFragment extends HttpCallbackFragment
{
    public static final int COLUMN_MODE_SINGLE = 1;
    public static final int COLUMN_MODE_DOUBLE = 2;

    class Adapter extends BaseAdapter implements View.OnClickListener
    {
        private List<TestCase> testCases;

        public Adapter(List<TestCase> testCases)
        {
            this.testCases = testCases;
        }

        @Override
        public int getCount()
        {
            return testCases.size();
        }

        @Override
        public Object getItem(int position)
        {
            return testCases.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a new Button on every call without reusing convertView. The case is stored
            // as the button's tag so the one shared onClick can tell which case was tapped.
            Button btn = (Button) LayoutInflater.from(getAppContext()).inflate(R.layout.item_test_case, null);
            TestCase t = (TestCase) getItem(position);
            btn.setText(t.name);
            btn.setOnClickListener(this);
            btn.setTag(t);
            return btn;
        }

        @Override
        public void onClick(View v)
        {
            TestCase t = (TestCase) v.getTag();
            // Passes the outer fragment, so the named method runs on the subclass instance that
            // supplied the cases.
            t.invoke(BaseTestCaseFragment.this);
        }
    }

    private TextView echoView;
    private GridView gridView;

    /**
     * 一个测试用例对象
     */
    public static class TestCase
    {
        public String name;
        public String methodName;

        public TestCase(String name, String mettthodName)
        {
            this.name = name;
            this.methodName = mettthodName;
        }

        public void invoke(Object obj, Object... args)
        {
            try
            {
                // getDeclaredMethod given only a name matches a parameterless method declared on
                // the runtime class itself. A method inherited from a superclass,
                // BaseTestCaseFragment included, is not found.
                Method m = obj.getClass().getDeclaredMethod(methodName);
                m.setAccessible(true); // 避免内部访问时权限错误
                // The looked-up method takes no parameters, so any args passed must be empty. A
                // missing method, an argument mismatch, or an exception thrown inside the method
                // all end in the catch below.
                m.invoke(obj, args);
            } catch (Exception e)
            {
                XTrace.pStack(BaseTestCaseFragment.class, e);
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View content = inflater.inflate(R.layout.activity_test_case, container, false);
        gridView = ((GridView) content.findViewById(R.id.gridview));
        gridView.setAdapter(new Adapter(getTestCases()));
        // A nonzero count from the subclass sets the columns; a count of 0 leaves the number of
        // columns set by the layout.
        if (getColumnCount() != 0)
            gridView.setNumColumns(getColumnCount());

        // Checked after the count, so single mode forces one column even if getColumnCount
        // returns, say, 3.
        if ((getColumnMode() == COLUMN_MODE_SINGLE))
            gridView.setNumColumns(1);

        echoView = (TextView) content.findViewById(R.id.echo);
        echoView.setMovementMethod(new ScrollingMovementMethod());
        return content;
    }

    /**
     * 这个方法用于显示错误和执行结果
     */
    protected void echo(Object pattern, Object... args)
    {
        if (pattern == null)
            pattern = "";

        // For example, echo("%d passed", 3) shows "3 passed", and a null pattern shows an empty
        // string. echoView is set in createContentView, so echo depends on that having run.
        String text = String.format(pattern.toString(), args);
        echoView.setText(text);
    }

    /**
     * 创建Case
     *
     * @param name       　Case名字域
     * @param methodName 执行Case的方法名字
     */
    TestCase newTestCase(String name, String methodName)
    {
        return new TestCase(name, methodName);
    }

    /**
     * 返回列模式
     */
    protected int getColumnMode()
    {
        return COLUMN_MODE_DOUBLE;
    }

    /**
     * 设置列的数目，默认0，自行配置
     */
    protected int getColumnCount()
    {
        return 0;
    }

    /**
     * 获取测试用例集合
     */
    public abstract List<TestCase> getTestCases();
}
