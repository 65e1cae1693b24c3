/*
 * Debug screen that shows the app's database in three tabs held by a ViewPager2: quick view, SQL
 * and schema. TabLayoutMediator links the tabs to the pager and labels them by position. Swiping
 * is off, so pages change only through the tabs or navigateToQuick, which another page can call to
 * open a table in the quick view. start launches the screen from any Context.
 */
package pl.zallatia.android.wapromobile.activity.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.R

class DbInspectorActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_db_inspector)

        setSupportActionBar(findViewById<Toolbar>(R.id.db_inspector_toolbar))
        // The toolbar title includes the current database name from Configuration.
        supportActionBar?.title = "DB Inspector [${Configuration.getDatabaseName()}]"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewPager = findViewById(R.id.db_inspector_view_pager)
        tabLayout = findViewById(R.id.db_inspector_tab_layout)

        viewPager.adapter = PagerAdapter()
        // Swiping is off, so pages change only through the tabs or navigateToQuick.
        viewPager.isUserInputEnabled = false

        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = when (position) {
                // Labels follow the same position order as createFragment; every position above 1
                // is labelled as schema.
                0 -> getString(R.string.db_inspector_tab_quick)
                1 -> getString(R.string.db_inspector_tab_sql)
                else -> getString(R.string.db_inspector_tab_schema)
            }
        }.attach()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    fun navigateToQuick(tableName: String) {
        // Jumps straight to the quick page without a smooth scroll.
        viewPager.setCurrentItem(0, false)
        // The table is selected on the fragment the pager has attached at position 0, once the
        // page switch above has been laid out.
        viewPager.post {
            (supportFragmentManager.findFragmentByTag("f0") as? DbQuickFragment)?.selectTable(tableName)
        }
    }

    private inner class PagerAdapter : FragmentStateAdapter(this@DbInspectorActivity) {
        /**
         * Three pages, matching the three tab labels; positions above 1 map to the schema page.
         */
        override fun getItemCount(): Int = 3
        /**
         * Every position returns a new instance, so a recycled page never reuses a removed one.
         */
        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> DbQuickFragment()
            1 -> DbSqlFragment()
            else -> DbSchemaFragment()
        }
    }

    companion object {
        /**
         * Starts the screen from any Context, with no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, DbInspectorActivity::class.java))
        }
    }
}
