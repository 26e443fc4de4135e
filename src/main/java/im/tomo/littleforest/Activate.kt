package im.tomo.littleforest

/** 激活说明里给出的联系邮箱。 */
const val LICENSE_CONTACT = "support@mail.example"
