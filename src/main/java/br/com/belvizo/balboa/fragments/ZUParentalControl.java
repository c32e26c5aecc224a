/*
 * Shows a small addition quiz as a gate. Two random single digits are shown, and three buttons
 * offer their sum and two distinct wrong digits, with the correct one at a random position.
 * onCreateView inflates the layout, and setupInterface binds the views, wires the background and
 * container clicks, then calls setValues to fill the quiz. Outcomes go out through the two public
 * listener objects, which the host must set before any click; onDetach clears them. Tapping the
 * background or a wrong answer reports failure, and the right answer reports success followed by
 * failure.
 */
package br.com.belvizo.balboa.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.belvizo.balboa.R;
import br.com.belvizo.balboa.support.ZUFinder;

import java.util.Random;

public class ZUParentalControl extends Fragment
{
    private View                mView;
    /**
     * Answer buttons; setValues gives each one its text, background drawable and click listener.
     */
    private Button              mFirstNumberButton;
    private Button              mSecondNumberButton;
    private Button              mThirdNumberButton;
    /**
     * Show the two addends chosen in setValues.
     */
    private TextView            mFirstNumber;
    private TextView            mSecondNumber;

    /**
     * Default method does nothing, so a subclass overrides only what it needs.
     */
    public abstract static class ParentalControlListenerSuccess
    {
        public void onParentalControlSuccess() {}
    }

    public abstract static class ParentalControlListenerFail
    {
        public void onParentalControlFail() {}
    }

    /**
     * Read by the click handlers at click time, so a listener set or replaced after the view
     * exists still takes effect on the next click.
     */
    public ParentalControlListenerSuccess               parentalControlListenerSuccess;
    public ParentalControlListenerFail                  parentalControlListenerFail;

    // MARK: -
    // MARK: Initializer Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        mView = inflater.inflate( R.layout.parental_control, container, false );
        // Must run after mView is assigned, since every lookup goes through mView.
        setupInterface();

        return mView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // After detaching, the fragment keeps no reference to the host's listeners.
        this.parentalControlListenerSuccess = null;
        this.parentalControlListenerFail = null;
    }

    public void setParentalControlListenerSuccess(ParentalControlListenerSuccess parentalControlListenerSuccess)
    {
        this.parentalControlListenerSuccess = parentalControlListenerSuccess;
    }

    public void setParentalControlListenerFail(ParentalControlListenerFail parentalControlListenerFail)
    {
        this.parentalControlListenerFail = parentalControlListenerFail;
    }

    // MARK: -
    // MARK: Configurator Methods
    private void setupInterface()
    {
        // The full-screen background button acts as a tap-outside that reports failure.
        ImageButton mNavigationButton   = (ImageButton) mView.findViewById( R.id.parental_background );
        mFirstNumberButton              = (Button) mView.findViewById( R.id.parental_control_firstOption );
        mSecondNumberButton             = (Button) mView.findViewById( R.id.parental_control_secondOption );
        mThirdNumberButton              = (Button) mView.findViewById( R.id.parental_control_thirdOption );

        mFirstNumber                    = (TextView) mView.findViewById( R.id.parental_control_firstNumber );
        mSecondNumber                   = (TextView) mView.findViewById( R.id.parental_control_secondNumber );

        setOnClickBackground( mNavigationButton );
        setOnClickContainer();
        // Runs last because it writes into the buttons and text views bound above.
        setValues();
    }

    // MARK: -
    // MARK: Setter Methods
    private void setValues()
    {
        Random random = new Random();

        // nextInt(10) yields 0 to 9 inclusive.
        int firstValue  = random.nextInt( 10 );
        int secondValue = 0;

        // Redraws the second digit until the sum is at most 9, so the result stays in the same 0
        // to 9 range as the wrong answers; for example, a first digit of 7 allows only 0, 1 or 2,
        // and 0 always qualifies, so the loop ends.
        do
        {
            secondValue = random.nextInt( 10 );
        } while( firstValue + secondValue > 9 );

        int result      = firstValue + secondValue;
        mFirstNumber.setText( String.valueOf( firstValue ) );
        mSecondNumber.setText( String.valueOf( secondValue ) );

        // 0, 1 or 2 picks which button carries the correct sum.
        int buttonResult = random.nextInt( 3 );

        int wrongResult1;

        // Redraws until the value differs from the result, leaving nine candidates.
        do
        {
            wrongResult1 = random.nextInt( 10 );
        } while( wrongResult1 == result );

        int wrongResult2;

        // Must differ from both the result and the first wrong answer, so the three buttons always
        // show three distinct digits; eight candidates remain.
        do
        {
            wrongResult2 = random.nextInt( 10 );
        } while( wrongResult2 == result || wrongResult2 == wrongResult1 );

        // In each case exactly one button gets the ok drawable, the result and the correct-answer
        // listener, and the other two get the error drawable and the wrong-answer listener.
        switch( buttonResult ) {
            case 0:
                mFirstNumberButton.setBackgroundResource( R.drawable.parental_bt_ok );
                mFirstNumberButton.setText( String.valueOf( result ) );
                setOnClickCorrect( mFirstNumberButton );
                mSecondNumberButton.setBackgroundResource( R.drawable.parental_bt_error );
                mSecondNumberButton.setText( String.valueOf( wrongResult1 ) );
                setOnClickWrong( mSecondNumberButton );
                mThirdNumberButton.setBackgroundResource( R.drawable.parental_bt_error );
                mThirdNumberButton.setText( String.valueOf( wrongResult2 ) );
                setOnClickWrong( mThirdNumberButton );
                break;
            case 1:
                mFirstNumberButton.setBackgroundResource( R.drawable.parental_bt_error );
                mFirstNumberButton.setText( String.valueOf( wrongResult1 ) );
                setOnClickWrong( mFirstNumberButton );
                mSecondNumberButton.setBackgroundResource( R.drawable.parental_bt_ok );
                mSecondNumberButton.setText( String.valueOf( result ) );
                setOnClickCorrect( mSecondNumberButton );
                mThirdNumberButton.setBackgroundResource( R.drawable.parental_bt_error );
                mThirdNumberButton.setText( String.valueOf( wrongResult2 ) );
                setOnClickWrong( mThirdNumberButton );
                break;
            case 2:
                mFirstNumberButton.setBackgroundResource( R.drawable.parental_bt_error );
                mFirstNumberButton.setText( String.valueOf( wrongResult1 ) );
                setOnClickWrong( mFirstNumberButton );
                mSecondNumberButton.setBackgroundResource( R.drawable.parental_bt_error );
                mSecondNumberButton.setText( String.valueOf( wrongResult2 ) );
                setOnClickWrong( mSecondNumberButton );
                mThirdNumberButton.setBackgroundResource( R.drawable.parental_bt_ok );
                mThirdNumberButton.setText( String.valueOf( result ) );
                setOnClickCorrect( mThirdNumberButton );
                break;
        }
    }

    public void setOnClickBackground(ImageButton imageButton)
    {
        imageButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap outside the quiz counts as a failed attempt.
                parentalControlListenerFail.onParentalControlFail();
            }
        } );
    }

    public void setOnClickCorrect(Button button)
    {
        button.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The success callback runs first, then the fail callback is also invoked on the
                // same click.
                parentalControlListenerSuccess.onParentalControlSuccess();
                parentalControlListenerFail.onParentalControlFail();
            }
        } );
    }

    public void setOnClickWrong(Button button)
    {
        button.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Any wrong digit reports failure right away; there is no retry with new numbers.
                parentalControlListenerFail.onParentalControlFail();
            }
        } );
    }

    public void setOnClickContainer()
    {
        RelativeLayout parentalContainer = ZUFinder.findViewById( mView, R.id.parental_container );

        // Swallows clicks on the container so they don't reach the background
        parentalContainer.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        } );
    }
}
