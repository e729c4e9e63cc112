package cn.velnonia.workgroup;

/**
 * Adding a contact from the contact list's "+": the screen that finds a person by name and phone
 * number (SearchFriendByPhoneActivity), whose card then offers the friend request.
 */
public class AddContactsActivity extends SearchFriendByPhoneActivity {
}
