package com.zenrarel.ielts.speaking.test.adapter;

import com.zenrarel.ielts.speaking.test.HomeActivity;
import com.zenrarel.ielts.speaking.test.model.TransactionModel;

import java.util.List;

/**
 * The gold history: the same rows as the wallet history, with the amount in gold.
 */
public class TransactionPointAdapter extends ListTransactionAdapter {

    public TransactionPointAdapter(HomeActivity context, List<TransactionModel> list) {
        super(context, list);
        unit = " Gold";
    }
}
