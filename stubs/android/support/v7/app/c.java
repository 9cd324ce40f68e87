package android.support.v7.app;

/** Stand-in name for appcompat-v7's AppCompatActivity, the base class of MainActivity. */
public class c extends AppCompatActivity {
}
