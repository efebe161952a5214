package com.obvovo.navigator;

import com.obvovo.PhoneBook;
import com.obvovo.TestServer;

import org.junit.After;
import org.junit.Before;

/** Tests on the stand-in server, with one friend who already uses the app in the phone's address book. */
abstract class FriendInTheAddressBook {

    protected TestServer server;

    @Before
    public void start() {
        server = TestServer.start();
        PhoneBook.install(new Object[]{"+34 600 111 222", "Friend", 1L, "k1"});
    }

    @After
    public void stop() {
        server.stop();
    }
}
