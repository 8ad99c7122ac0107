/*
 * Declares one callback that passes the chosen CountryModel to its implementer.
 */
package com.zenrarel.ielts.speaking.test.interact;

import com.zenrarel.ielts.speaking.test.model.CountryModel;

public interface InteractCountryDialog {
    void onSelectCountry(CountryModel countryModel);
}
