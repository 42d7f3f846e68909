package com.ralvimex.messenger.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvimex.messenger.R;
import com.ralvimex.messenger.adapter.SearchAdapter;
import com.ralvimex.messenger.callbacks.UpdateInterface;
import com.ralvimex.messenger.chatmodule.activity.MessageActivity;
import com.ralvimex.messenger.chatmodule.model.UserSearchRepository;
import com.ralvimex.messenger.chatmodule.utils.AsyncResponse;
import com.ralvimex.messenger.model.search.SearchDetails;
import com.ralvimex.messenger.prefrences.SharedPreferenceManager;
import com.ralvimex.messenger.utility.Constants;
import com.ralvimex.messenger.utility.MySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab: the recent one-to-one chats from Room, newest first, with last message, unread count,
 * typing and online state. A filter switches between "Chat Friends" (user_type 0) and "Friends"
 * (user_type 1); the search button opens ChatSearchFragment.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    private HomeViewModel homeViewModel;
    View root;
    private RecyclerView recyclerView;
    SearchAdapter mAdapter;
    TextView noChatsTextView;
    ImageView searchImg;

    RadioGroup chatTypeRadioGroup;
    private RadioButton chatFriendsRadio, friendsRadio;

    private UserSearchRepository userSearchRepo;
    private String mLoginUserId;

    /**
     * user_type of the chats shown: 0 for "Chat Friends", 1 for "Friends". The search opened from
     * here hands it on through MySingleton.setUserTypeForSearch.
     */
    private int userType = 0;

    private List<SearchDetails> list = new ArrayList<>();

    UpdateInterface updateInterface;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement UpdateInterface, or this cast throws
        // ClassCastException.
        updateInterface = (UpdateInterface) getActivity();
        updateInterface.manageAppBar(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        homeViewModel =
                ViewModelProviders.of(this).get(HomeViewModel.class);
        // ChatManager, MyService and MessageActivity send "ui_update" after a message, a typing
        // or status change, or a new contact; each one reloads the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(Constants.UI_UPDATE));

        root = inflater.inflate(R.layout.fragment_home, container, false);

        userSearchRepo = new UserSearchRepository(getActivity().getApplicationContext());
        mLoginUserId = SharedPreferenceManager.getId(getActivity());

        noChatsTextView = root.findViewById(R.id.no_chats);
        searchImg = root.findViewById(R.id.search_chats);
        searchImg.setOnClickListener(this);

        chatTypeRadioGroup = root.findViewById(R.id.chat_type_filter);
        chatFriendsRadio = root.findViewById(R.id.chat_friends);
        friendsRadio = root.findViewById(R.id.friends);

        recyclerView = (RecyclerView) root.findViewById(R.id.chat_list_recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Expanded, so every chat is shown rather than the first three.
        mAdapter = new SearchAdapter(getActivity(), list, true);
        mAdapter.setMyClickListener(new SearchAdapter.MyClickListener() {
            @Override
            public void onItemClick1(int position, SearchDetails item) {
                MySingleton.getInstance().setSearchDetails(item);
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("chatMode", true);
                intent.putExtra("targetName", item.get_id());
                intent.putExtra("userId", mLoginUserId);
                intent.putExtra("imagePath", item.getPhoto());
                intent.putExtra("SearchDetails", item);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(mAdapter);

        // Checked before the listener is attached; the first load comes from onResume.
        if (userType == 1) {
            friendsRadio.setChecked(true);
        } else {
            chatFriendsRadio.setChecked(true);
        }
        chatTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.chat_friends) {
                    userType = 0;
                }
                if (checkedId == R.id.friends) {
                    userType = 1;
                }
                loadChats();
            }
        });

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every return, so chats read in MessageActivity lose their unread count.
        loadChats();

        if (updateInterface != null)
            updateInterface.refreshAppBar();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onClick(View view) {
        if (view == searchImg) {
            // A user found on the server and opened from the search is given the type of the
            // list the search was started from.
            MySingleton.getInstance().setUserTypeForSearch(userType);
            ChatSearchFragment chatSearchFragment = new ChatSearchFragment();
            chatSearchFragment.show(getChildFragmentManager(), "ChatSearchFragment");
        }
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };

    /**
     * Reads the chats of the selected type (last message and time, newest first) and then the
     * unread counts, and copies each count onto its chat. Both callbacks run on worker threads.
     */
    private void loadChats() {
        userSearchRepo.getAllUserType(userType, new AsyncResponse() {
            @Override
            public void processFinish(Object output) {
                final List<SearchDetails> chats = (List<SearchDetails>) output;
                userSearchRepo.getAllUserUnread(userType, new AsyncResponse() {
                    @Override
                    public void processFinish(Object output) {
                        List<SearchDetails> unread = (List<SearchDetails>) output;
                        if (chats != null && unread != null) {
                            for (SearchDetails chat : chats) {
                                for (SearchDetails count : unread) {
                                    if (count.get_id().equals(chat.get_id())) {
                                        chat.setUnReadCount(count.getUnReadCount());
                                    }
                                }
                            }
                        }
                        updateAdapter(chats);
                    }
                });
            }
        });
    }

    private void updateAdapter(final List<SearchDetails> chats) {
        // Nothing happens once the fragment is detached from its activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chats != null) {
                        list = chats;
                    } else {
                        list = new ArrayList<>();
                    }
                    mAdapter.refresh(list);
                    if (list.size() > 0) {
                        noChatsTextView.setVisibility(View.GONE);
                    } else {
                        noChatsTextView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }
}
