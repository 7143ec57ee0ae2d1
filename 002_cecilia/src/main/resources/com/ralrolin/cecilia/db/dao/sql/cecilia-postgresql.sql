-- Cecilia database schema 6.0 for PostgreSQL, the tables and columns that the DAO SQL of
-- com.ralrolin.cecilia.db.dao.sql reads and writes (table prefix "cec_", see SQLTable).
-- The DAO takes the ids from the sequences <table>_pk_seq (PostgresFactory: nextval('<table>_pk_seq')).
-- Run it on an empty database, e.g.:
--   psql -h localhost -U cecilia -d cecilia -f cecilia-postgresql.sql

CREATE SEQUENCE cec_groups_pk_seq;
CREATE SEQUENCE cec_users_pk_seq;
CREATE SEQUENCE cec_sessions_pk_seq;
CREATE SEQUENCE cec_licenses_pk_seq;
CREATE SEQUENCE cec_preferencies_pk_seq;
CREATE SEQUENCE cec_objects_pk_seq;
CREATE SEQUENCE cec_obj_properties_pk_seq;
CREATE SEQUENCE cec_obj_models_pk_seq;
CREATE SEQUENCE cec_folders_pk_seq;

CREATE TABLE cec_db_properties (
	dbp_name			VARCHAR(255) NOT NULL PRIMARY KEY,
	dbp_value			VARCHAR(1024),
	dbp_description		VARCHAR(1024)
);

CREATE TABLE cec_groups (
	grp_id				BIGINT DEFAULT nextval('cec_groups_pk_seq') PRIMARY KEY,
	grp_name			VARCHAR(255) NOT NULL UNIQUE,
	grp_description		VARCHAR(1024),
	grp_flags			INTEGER DEFAULT 0 NOT NULL
);

CREATE TABLE cec_users (
	usr_id				BIGINT DEFAULT nextval('cec_users_pk_seq') PRIMARY KEY,
	usr_name			VARCHAR(255),
	usr_login			VARCHAR(255) NOT NULL UNIQUE,
	usr_password		VARCHAR(255),
	usr_description		VARCHAR(1024),
	usr_flags			INTEGER DEFAULT 0 NOT NULL,
	usr_default_grp_id	BIGINT
);

CREATE TABLE cec_groups_users (
	grp_grp_id			BIGINT NOT NULL REFERENCES cec_groups (grp_id) ON DELETE CASCADE,
	grp_usr_id			BIGINT NOT NULL REFERENCES cec_users (usr_id) ON DELETE CASCADE,
	PRIMARY KEY (grp_grp_id, grp_usr_id)
);

CREATE TABLE cec_sessions (
	ses_id				BIGINT DEFAULT nextval('cec_sessions_pk_seq') PRIMARY KEY,
	ses_usr_id			BIGINT NOT NULL,
	ses_module			VARCHAR(255),
	ses_flags			INTEGER DEFAULT 0 NOT NULL,
	ses_expire			BIGINT
);

CREATE TABLE cec_licenses (
	lic_id				BIGINT DEFAULT nextval('cec_licenses_pk_seq') PRIMARY KEY,
	lic_company			VARCHAR(255),
	lic_module			VARCHAR(255),
	lic_version			VARCHAR(1024),
	lic_host			VARCHAR(4000),
	lic_token			VARCHAR(1024),
	lic_expire			VARCHAR(1024)
);

CREATE TABLE cec_preferencies (
	upf_id				BIGINT DEFAULT nextval('cec_preferencies_pk_seq') PRIMARY KEY,
	upf_usr_id			BIGINT NOT NULL,
	upf_key				VARCHAR(255) NOT NULL,
	upf_flags			INTEGER DEFAULT 0 NOT NULL,
	upf_data_size		BIGINT,
	upf_data			BYTEA
);

CREATE TABLE cec_objects (
	obj_id				BIGINT DEFAULT nextval('cec_objects_pk_seq') PRIMARY KEY,
	obj_flags			INTEGER DEFAULT 0 NOT NULL,
	obj_ses_id			BIGINT,
	obj_time_update		TIMESTAMP DEFAULT now()
);

CREATE TABLE cec_obj_properties (
	opr_id				BIGINT DEFAULT nextval('cec_obj_properties_pk_seq') PRIMARY KEY,
	opr_obj_id			BIGINT NOT NULL,
	opr_name			VARCHAR(255) NOT NULL,
	opr_value			VARCHAR(4000),
	opr_type			VARCHAR(64)
);
CREATE INDEX cec_obj_properties_obj ON cec_obj_properties (opr_obj_id);

CREATE TABLE cec_obj_models (
	mod_id				BIGINT DEFAULT nextval('cec_obj_models_pk_seq') PRIMARY KEY,
	mod_obj_id			BIGINT NOT NULL,
	mod_nature			VARCHAR(255),
	mod_format			VARCHAR(64),
	mod_encoding		VARCHAR(64),
	mod_crc				VARCHAR(255),
	mod_data_size		BIGINT,
	mod_previous		BIGINT DEFAULT 0 NOT NULL,
	mod_data			BYTEA
);
CREATE INDEX cec_obj_models_obj ON cec_obj_models (mod_obj_id);

CREATE TABLE cec_folders (
	fol_id					BIGINT DEFAULT nextval('cec_folders_pk_seq') PRIMARY KEY,
	fol_parent_id			BIGINT,
	fol_obj_id				BIGINT,
	fol_name				VARCHAR(255) NOT NULL,
	fol_description			VARCHAR(1024),
	fol_grp_id				BIGINT NOT NULL,
	fol_usr_id				BIGINT NOT NULL,
	fol_access_group		INTEGER DEFAULT 0 NOT NULL,
	fol_access_other		INTEGER DEFAULT 0 NOT NULL,
	fol_date_creation		TIMESTAMP,
	fol_date_modification	TIMESTAMP,
	fol_last_modifier_usr_id	BIGINT NOT NULL,
	fol_flags				INTEGER DEFAULT 0 NOT NULL,
	fol_time_update			TIMESTAMP
);
CREATE INDEX cec_folders_parent ON cec_folders (fol_parent_id);

CREATE TABLE cec_accesses (
	acc_fol_id			BIGINT NOT NULL,
	acc_grp_id			BIGINT NOT NULL,
	acc_rights			INTEGER DEFAULT 0 NOT NULL
);
CREATE INDEX cec_accesses_fol ON cec_accesses (acc_fol_id);

CREATE TABLE cec_relations (
	rel_src_id			BIGINT NOT NULL,
	rel_src_type		VARCHAR(64),
	rel_dst_id			BIGINT NOT NULL,
	rel_dst_type		VARCHAR(64)
);
CREATE INDEX cec_relations_src ON cec_relations (rel_src_id);
CREATE INDEX cec_relations_dst ON cec_relations (rel_dst_id);

CREATE TABLE cec_egli (
	egli_obj_id			BIGINT NOT NULL,
	egli_fol_id			BIGINT NOT NULL,
	egli_evt_name		VARCHAR(255),
	egli_evt_comment	VARCHAR(1024),
	egli_evt_type		SMALLINT,
	egli_evt_data		BYTEA
);
CREATE INDEX cec_egli_obj ON cec_egli (egli_obj_id);

CREATE TABLE cec_migration_parameters (
	lpa_id				INTEGER NOT NULL,
	lpa_fol_id			INTEGER NOT NULL
);

CREATE TABLE cec_migration_attributes (
	att_id				INTEGER NOT NULL,
	att_fol_id			INTEGER NOT NULL
);

CREATE TABLE cec_migration_ccfs (
	ccf_id				INTEGER NOT NULL,
	ccf_fol_id			INTEGER NOT NULL
);

CREATE TABLE cec_migration_refobjects (
	obj_old_id			INTEGER NOT NULL,
	fol_id				INTEGER NOT NULL
);

-- Rows the program checks at start: schema version 6.0, the group and user "admin" with admin
-- rights (flag 0x800000 = 8388608; the READER version needs exactly this one user), the root
-- folder ROOT (system application folder: flags 0xC00000) and its two system folders PROJECTS
-- (family PROJECT: flags 0xC01000) and COMPONENT_FAMILIES (family COMPONENT: flags 0xC02000).
-- The other family roots (flags 0xC00000 | family << 12), under ROOT and under BTP, are the
-- system folders that the XML import and the migrations look up.
-- Folder rights: 1 = read for the owner's group and for the others.
INSERT INTO cec_db_properties (dbp_name, dbp_value, dbp_description) VALUES ('version', '6.0', 'Cecilia database schema version');

INSERT INTO cec_groups (grp_id, grp_name, grp_description, grp_flags) VALUES (1, 'admin', 'Administrators', 8388608);
INSERT INTO cec_users (usr_id, usr_name, usr_login, usr_password, usr_description, usr_flags, usr_default_grp_id) VALUES (1, 'Administrator', 'admin', '', 'Administrator', 8388608, 1);
INSERT INTO cec_groups_users (grp_grp_id, grp_usr_id) VALUES (1, 1);

INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (1, NULL, NULL, 'ROOT', 'Root', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12582912, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (2, 1, NULL, 'PROJECTS', 'Projects', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12587008, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (3, 1, NULL, 'COMPONENT_FAMILIES', 'Component families', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12591104, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (4, 1, NULL, 'EQUIPMENT_FAMILIES', 'EQUIPMENT_FAMILIES', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12595200, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (5, 1, NULL, 'OPERATOR_FAMILIES', 'OPERATOR_FAMILIES', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12599296, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (6, 1, NULL, 'TYPE_FAMILIES', 'TYPE_FAMILIES', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12603392, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (7, 1, NULL, 'IMAGE_FAMILIES', 'IMAGE_FAMILIES', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12644352, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (8, 1, NULL, 'BTP', 'BTP', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12582912, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (9, 8, NULL, 'LAW_MODELS', 'LAW_MODELS', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12607488, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (10, 8, NULL, 'ATTRIBUTES', 'ATTRIBUTES', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12611584, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (11, 8, NULL, 'LAW_PARAMETERS', 'LAW_PARAMETERS', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12615680, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (12, 8, NULL, 'BTP_APPLICATIONS', 'BTP_APPLICATIONS', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12619776, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (13, 8, NULL, 'BTP_AUTHORS', 'BTP_AUTHORS', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12623872, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (14, 8, NULL, 'BTP_SUBSTANTIATIONS', 'BTP_SUBSTANTIATIONS', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12627968, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (15, 8, NULL, 'FMEA_MODELS', 'FMEA_MODELS', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12632064, CURRENT_TIMESTAMP);
INSERT INTO cec_folders (fol_id, fol_parent_id, fol_obj_id, fol_name, fol_description, fol_grp_id, fol_usr_id, fol_access_group, fol_access_other, fol_date_creation, fol_date_modification, fol_last_modifier_usr_id, fol_flags, fol_time_update)
	VALUES (16, 8, NULL, 'CCF_MODELS', 'CCF_MODELS', 1, 1, 1, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 1, 12636160, CURRENT_TIMESTAMP);

-- Sequences go on after the rows given above.
SELECT setval('cec_groups_pk_seq', 2, false);
SELECT setval('cec_users_pk_seq', 2, false);
SELECT setval('cec_folders_pk_seq', 17, false);
